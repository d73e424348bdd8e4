/*
 * Holds one ad record parsed from JSON and derives a latitude/longitude box around its center. The
 * JSON constructor copies each present key, so the bounds may arrive ready-made. Otherwise each
 * bound getter, finding its own field at 0, calls computeBounds, which rewrites all four bounds
 * from longitude, latitude and radius. isLocalPicture sorts the picture string by its first
 * character.
 */
package app.bean;

import java.io.Serializable;

import app.util.StringUtils2;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCase implements Serializable {
    private static final long serialVersionUID = 1L;

    /****
     * 类型
     */
    public String beanType = "AdCaseBean";
    /***
     * 广告ID
     */
    public int adId = -1;
    // 图片
    public String picture = "";
    // 描述
    public String adDesc = "";
    // 佣金
    public double commission = 0;
    // 行业
    public String industry = "";
    /**
     * The center is in degrees, since computeBounds turns latitude into radians with PI/180.
     */
    public double longitude = 0;
    public double latitude = 0;
    public int radius = 0;
    /**
     * A bound of 0 counts as not computed yet, so a box edge that truly lies at 0 is recomputed on
     * every getter call.
     */
    public double longitudeMin = 0;
    public double longitudeMax = 0;
    public double latitudeMin = 0;
    public double latitudeMax = 0;
    public double reserved = 0;
    // 余额
    public double balance = 0;
    // 总投资
    public double totalInvest = 0;
    // 店铺ID
    public int storeId = -1;
    // 店铺名称
    public String storeName = "";
    // 状态
    public int state = 0;
    // 创建时间
    public int createTime = 0;
    // 修改时间
    public int editTime = 0;
    // 备注
    public String remarks = "";

    public AdCase() {

    }

    /**
     * The latitude half-width is radius divided by 111293.63611111112. The longitude half-width is
     * further divided by cos(latitude), because the same distance spans more longitude away from
     * the equator. Example: radius 1000 at latitude 60 gives about 0.00899 degrees of latitude
     * and, with cos 60 = 0.5, about 0.01797 degrees of longitude. Near ±90 the cosine nears zero
     * and the longitude half-width becomes very large.
     */
    private void computeBounds(double longitude, double latitude, int radius) {
        double latitudeDegreePerMeter = 1 / 111293.63611111112;
        double latitudeRadiusDegree = latitudeDegreePerMeter * radius;
        double longitudeDegreePerMeter;
        Double d = new Double(111293.63611111112 * Math.cos(latitude * (Math.PI / 180)));// 纬线周长
        longitudeDegreePerMeter = 1 / d.doubleValue();// 每一米的经度
        double longitudeRadiusDegree = longitudeDegreePerMeter * radius;
        // 计算经纬度
        double latMin = latitude - latitudeRadiusDegree;
        double latMax = latitude + latitudeRadiusDegree;
        double lngMin = longitude - longitudeRadiusDegree;
        double lngMax = longitude + longitudeRadiusDegree;

        // All four bounds are written together, so one getter call also replaces any bounds loaded
        // from JSON.
        latitudeMin = latMin;
        longitudeMin = lngMin;
        latitudeMax = latMax;
        longitudeMax = lngMax;
    }

    public double getLatitudeMin() {
        if (latitudeMin == 0) {
            computeBounds(longitude, latitude, radius);
        }
        return latitudeMin;
    }

    public double getLongitudeMax() {
        if (longitudeMax == 0) {
            computeBounds(longitude, latitude, radius);
        }
        return longitudeMax;
    }

    public double getLongitudeMin() {
        if (longitudeMin == 0) {
            computeBounds(longitude, latitude, radius);
        }
        return longitudeMin;
    }

    public double getLatitudeMax() {
        if (latitudeMax == 0) {
            computeBounds(longitude, latitude, radius);
        }
        return latitudeMax;
    }

    /**
     * Returns true only for a non-empty picture whose first character is neither 'h' nor 'H'. A
     * value starting with "http" counts as remote, while "img/a.png" counts as local.
     */
    public boolean isLocalPicture() {
        if (StringUtils2.isEmptyOrNull(picture)) {
            return false;
        }
        if (picture.charAt(0) != 'h' && picture.charAt(0) != 'H') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A key is read only when it is present and not JSON null; otherwise the field keeps its
     * default. A JSONException, such as text under ad_id, is printed and ends parsing, so later
     * keys keep their defaults while earlier ones stay set. beanType and reserved are never read
     * here.
     */
    public AdCase(JSONObject item) {
        try {
            if (!item.isNull("ad_id")) {
                adId = item.getInt("ad_id");
            }
            if (!item.isNull("picture")) {
                picture = item.getString("picture");
            }
            if (!item.isNull("ad_desc")) {
                adDesc = item.getString("ad_desc");
            }
            if (!item.isNull("commission")) {
                commission = item.getDouble("commission");
            }
            if (!item.isNull("industry")) {
                industry = item.getString("industry");
            }
            if (!item.isNull("longitude")) {
                longitude = item.getDouble("longitude");
            }
            if (!item.isNull("latitude")) {
                latitude = item.getDouble("latitude");
            }
            if (!item.isNull("radius")) {
                radius = item.getInt("radius");
            }
            if (!item.isNull("longitude_min")) {
                longitudeMin = item.getDouble("longitude_min");
            }
            if (!item.isNull("longitude_max")) {
                longitudeMax = item.getDouble("longitude_max");
            }
            if (!item.isNull("latitude_min")) {
                latitudeMin = item.getDouble("latitude_min");
            }
            if (!item.isNull("latitude_max")) {
                latitudeMax = item.getDouble("latitude_max");
            }
            if (!item.isNull("balance")) {
                balance = item.getDouble("balance");
            }
            if (!item.isNull("total_invest")) {
                totalInvest = item.getDouble("total_invest");
            }
            if (!item.isNull("store_id")) {
                storeId = item.getInt("store_id");
            }
            if (!item.isNull("store_name")) {
                storeName = item.getString("store_name");
            }
            if (!item.isNull("state")) {
                state = item.getInt("state");
            }
            if (!item.isNull("create_time")) {
                createTime = item.getInt("create_time");
            }
            if (!item.isNull("edit_time")) {
                editTime = item.getInt("edit_time");
            }
            if (!item.isNull("remarks")) {
                remarks = item.getString("remarks");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
