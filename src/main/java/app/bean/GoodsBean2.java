/*
 * Models one goods item for list, cart and detail screens. It is filled either from a JSON object
 * keyed by API field names or from an ActiveGoods promotion record, and it can be copied or
 * written back to JSON using the same key names. Specs, images, share images, units and marketing
 * attributes arrive as JSON text and are parsed lazily into cached lists the first time a getter
 * needs them. The price methods combine the promotion state, the spec list, the price-range
 * strings and the account discount, hide flag and price group from AccountManager2, then format
 * amounts through formatMoney. Two static fields, priceFormat and discountRate, are shared by
 * every instance and reassigned by the constructor and by several display methods.
 */
package app.bean;

import android.content.res.Configuration;
import android.text.TextUtils;

import app.R;
import app.cnt.crypto.DecimalUtils;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import app.session.SupplierInfoStore;
import app.store.dao.ClassDao;
import app.util.CommonUtil;
import app.util.StringUtils2;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsBean2 implements Serializable {
    /**
     * Shared two-decimal formatter for all instances. The ActiveGoods constructor installs one
     * with US symbols and HALF_UP rounding, and getDisplayPrice and getDisplayPriceText replace it
     * with a default-locale formatter. getPriceRange, getPriceRangeText and formatRangeRounded
     * create one only while it is still null, so its symbols and rounding depend on which of these
     * ran last.
     */
    private static DecimalFormat priceFormat;
    /**
     * A value of 1.0 means no discount; it is refreshed from AccountManager2 before use.
     */
    private static double discountRate = 1.0;
    private static final long serialVersionUID = 1L;
    /**
     * Purchase quantity from gou_num. toCartJson and toDetailJson write it back through
     * CommonUtil.formatThreeDecimals, and getSelectedSpec copies it into the synthesized spec's
     * weight.
     */
    public float gouNum = 0.0F;
    public int mallClass1 = -1;
    public int mallClass2 = -1;
    public int mallClass3 = -1;
    /**
     * Price range text, either one amount or "min~max". getBasePrice, getMinPrice and the display
     * methods split it on "~" and read only the first two parts.
     */
    public String priceRange = "";
    public String goodsNumber = "";
    public String brandId = "";
    public String brandName = "";
    public int mallGoodsClass = 0;
    public String smGoodsClass = "";
    public String smGoodsClassId = "";
    public String nameString = "";
    public String nameFirst = "";
    public String printIds = "";
    /**
     * Only the value "1" lets getUnitList parse auxiliaryUnits.
     */
    public String isMoreUnit = "0";
    /**
     * JSON array of unit objects; getUnitList turns each one into a CurrencyBean.
     */
    public String auxiliaryUnits = "";
    public String goodsUnit = "0";
    /**
     * Name given to the base unit entry (id "0") that getUnitList puts first.
     */
    public String baseUnitName = "\u4ef6";
    /**
     * When "0", getUnitList marks the base unit as the default.
     */
    public String defaultUnitId = "0";
    /**
     * Per-goods text shown instead of any price; it is checked right after the account-wide hide
     * flag.
     */
    public String priceHideDesc = "";
    public int allowCoupon = 1;
    public int thirdpartMoneyLimit = -1;
    public int limitBuy = -1;
    /**
     * Second price range in the same "min~max" form. Depending on state and discount, the display
     * methods show it instead of priceRange or take the lower value of each part.
     */
    public String oPriceRange = "";
    public String customTitle = "";
    /**
     * Per-part pv amounts, aligned with the price range parts. The discount branch of
     * getDisplayPrice uses them when no supplier ratio is found.
     */
    public String pvRange = "";
    public int isSpecial = 0;
    public String extraY = "";
    public String extraW = "";
    public String extraU = "";
    public String extraV = "";
    /**
     * Appended as the last segment of getCartKey when non-empty.
     */
    public String cartGoodsId = "";
    /**
     * Third segment of getCartKey unless it is empty or "0".
     */
    public String goodsUnitsId = "";
    public String goodsUnitsName = "";
    /**
     * Matched against MjItem.mjId by getSelectedAttrText when no attrText was set.
     */
    public int specAttrId = 0;
    public float backNum = 0.0F;
    public int isDelete = 0;
    public double weightValue = 0.0;
    public int editTime = 0;
    public String agentOwner = "";
    public String agentName = "";
    public String agentTel = "";
    public int agentSid = -1;
    public int reservedB = 0;
    public String customizedString;
    public boolean customizedFlag = false;
    public int customizedInt = 0;
    /**
     * A value above 0 marks supplier goods: getEffectivePrice then returns price unchanged, and
     * the category getters map ids through ClassDao.
     */
    public int supplierSid = -1;
    public String supplierName = "";
    public String supplierTel = "";
    public String supplierOwner = "";
    /**
     * Returned by getSupplierPrice only when no spec is selected; stays -1 when the JSON lacks
     * supplier_price.
     */
    public double supplierPrice = -1.0;
    public int supplierState = 0;
    public int goodsLevel = 1;
    public int isBooking = 0;
    public int bookingDeliveryTime = 0;
    public String buyLimitType = "0";
    public int buyLimitMin = 0;
    public int buyLimitMax = 0;
    public String specAttr = "";
    public String walletAmount = "";
    private String unitName;
    //
    private List<GoodsSpec> specList = new ArrayList<>();
    private List<MjItem> attrList;
    /**
     * Unit cache, built once by getUnitList and dropped by clearUnitCache.
     */
    private List<CurrencyBean> unitList;
    private boolean selected = false;
    private String shareTitle;
    /**
     * Stays null until parseShareFigureUrls first succeeds; getShareImageUrls returns null until
     * then.
     */
    private List<String> shareImageUrls;
    private String remark;
    /**
     * Name of the last marketing attribute with state 1, set by parseAttrs.
     */
    private String attrText = "";
    private boolean cartChecked = false;
    private boolean checked;
    //
    public String beanTag = "GoodsBean";
    //
    public int goodsId = 0;
    public String goodsName = "";
    public int storeId = 0;
    /**
     * Base unit price. The ActiveGoods constructor may replace it with the discounted price, and
     * most price methods fall back to it.
     */
    public double price = 0;
    public String categoryId = "";
    public String goodsDesc = "";
    public String qrcode = "";
    public String barcode = "";
    public String attention = "";
    public String serve = "";
    public String link = "";
    public int onShelfTime = 0;
    public double sortOrder = 0.0;
    public double top = 0.0;
    public int dropState = 0;
    public String audioUrl = "";
    public String figureJson = "";
    public int goodsState = 1;
    public int isHot = 0;
    public int browseVol = 0;
    public float salesVol = 0;
    /**
     * Stays -1 until the JSON or ActiveGoods supplies a stock value.
     */
    public float storage = -1;
    public int addTime = 0;
    //
    public int state = -1;
    public List<String> imageUrls = new ArrayList<>();
    public List<String> extraImages = new ArrayList<>();
    public List<String> imageTexts = new ArrayList<>();

    // 详情图
    public List<String> detailUrls = new ArrayList<>();

    /**
     * Sale data. Its newPrice is the promotional price read by getEffectivePrice, getPriceLabel
     * and the synthesized multi-spec spec.
     */
    public SalesBean priceInfo = new SalesBean();
    // spec
    public String goodsSpec = "";

    /**
     * For single-spec goods this is the position of the chosen spec in getSpecList, not an id
     * looked up by value. It also forms the second segment of the cart key.
     */
    public int specId = 0;
    public String specName = "";
    public double goodsPv = 0;

    public int salesBase = 0;
    public String wxShareText = "";
    public String shareFigureJson = ""; // 分享图片

    public int isAbroad = 0;

    /**
     * 1 marks multi-spec goods. For these, specGroup and specLabel describe the chosen spec and
     * priceRange/oPriceRange carry the prices, instead of specList.
     */
    public int specOpen = 0;
    public int isPromote = 0;

    public int isQianggou = 0;
    public int qianggouStartTime = 0;
    public int qianggouEndTime = 0;
    public String goodsImage = "";
    public String goodsContent = "";
    /**
     * Key of the chosen spec combination for multi-spec goods. The JSON constructor sets specOpen
     * to 1 whenever this is non-empty.
     */
    public String specGroup = "";
    public String specLabel = "";

    public String extraText = "";
    //
    public int weightUnit = 0;
    public double originalSalePrice = 0.0;
    public String translatedText = "";

    public int onlineSaleCtrl = 0;
    public int pickupSaleCtrl = 0;
    public int baseUnitIsShow = 1;

    public String unitsId = "";

    // cart: gift line, full-reduction promotion header, and the "not supported" section
    public boolean hidden = false;
    public String promoFlag = "";
    public String promoTitle = "";
    public String promoLinkText = "";
    public String promoUrl = "";
    public int minUnitNum = 1;
    public String unitLabel = "";
    public String unitHint = "";
    public String videoUrl = "";
    // set by GoodsDao when the goods is not in the local table
    public int notFound = 0;
    public int isLove = 0;
    public String pluCode = "";
    public int salesDoneToTmc = 0;
    public String selectedUnitPrimaryId = "0";
    public String selectedUnitRatio = "1";
    private boolean buyNow = false;
    public int tagFlag = 0;
    public String replaceOldSpec = "0";
    public double priceWithoutTax = 0.0;
    public String priceText = "";
    public String salePriceText = "";
    // the class screen's goods filter (MainTypeFragment.filterGoods)
    public int discount = 0;
    public int promotion = 0;
    public int recommend = 0;
    public int activityCount = 0;
    public GoodsActivity activity = new GoodsActivity();
    public int selfSupport = 0;
    public int vipOnly = 0;
    // a cart line's code and name (ShopDao.fetchShops)
    public String code = "";
    public String displayName = "";

    /** The goods' first activity; the filter tells type 0 from type 1. */
    public static class GoodsActivity implements Serializable {
        public int type = 0;
    }

    /**
     * Per-instance quantity map keyed by getCartKey; copy does not carry it over.
     */
    private Hashtable<String, Integer> cartCountMap = new Hashtable<String, Integer>();


    /**
     * 构造方法
     */
    public GoodsBean2() {
    }

    /**
     * Builds goods from a promotion record, then reprices them against the current time. Outside
     * the sale window the account discount is applied to the goods and spec prices; inside it, the
     * spec cost prices are set from the sale data.
     */
    public GoodsBean2(ActiveGoods g) {
        this.goodsId = g.goodsId;
        this.goodsName = g.goodsName;
        this.storeId = g.storeId;
        this.price = g.goodsPrice;
        this.categoryId = g.gcId;
        this.goodsDesc = g.goodsDesc;
        this.qrcode = g.goodsQrcode;
        this.barcode = g.goodsBarcode;
        this.attention = g.extraTag;
        this.serve = g.goodsServe;
        this.link = g.goodsLink;
        this.audioUrl = g.goodsAudio;
        this.figureJson = g.figureJson;
        this.isAbroad = g.isAbroad;
        this.specOpen = g.specOpen;
        this.isPromote = g.isPromote;
        this.isQianggou = g.isQianggou;
        this.qianggouStartTime = g.qianggouStartTime;
        this.qianggouEndTime = g.qianggouEndTime;
        this.priceRange = g.priceRange;
        this.goodsImage = g.goodsImage;
        this.goodsContent = g.goodsContent;
        this.brandName = g.brandName;
        try {
            // Parses goodsImage, or figureJson when goodsImage is empty; on a parse error the
            // default empty list stays.
            this.imageUrls = this.parseImageUrls();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any positive activeMode starts the goods as promoted; the sale record below can also
        // force this.
        this.state = g.activeMode > 0 ? 1 : 0;
        this.goodsState = g.goodsState;
        this.isHot = g.isHot;
        this.browseVol = g.browseVolume;
        this.salesVol = g.salesVolume;
        this.storage = g.goodsStorage;
        this.addTime = g.extraFlag;
        this.editTime = g.goodsEditTime;
        //
        this.goodsSpec = g.goodsSpec;
        this.specId = g.specId;
        this.specName = g.specName;
        this.setGoodsPv(g.goodsPv);

        //
        this.priceInfo = new SalesBean(g);
        if (this.priceInfo.salesId != 0) {
            this.state = 1;
        }
        //
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        // getDiscount is on a 10-point scale: 8 gives a rate of 0.8, and 10 leaves prices
        // unchanged.
        discountRate = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
        // Seconds since the epoch, the unit compared with priceInfo's start and end times.
        long t = System.currentTimeMillis() / 1000L;
        double pp = this.price;
        // The sale window is over when endTime has passed and longTime is not 1, or has not begun
        // when startTime is still ahead; longTime 1 ignores endTime. In either case the goods
        // drops to state -1 and sells at the discounted price. For example, price 20 at rate 0.9
        // becomes 18.0, while newPrice keeps the original 20.
        if ((this.priceInfo.endTime <= t && this.priceInfo.longTime != 1) || this.priceInfo.startTime > t) {
            this.state = -1;
            this.price = Double.valueOf(priceFormat.format(discountRate * pp));
            this.priceInfo.newPrice = pp;
            // Each spec keeps its undiscounted price in costPrice and gets the discounted price
            // rounded to two decimals. getSpecList parses goodsSpec here on first use.
            for (int i = 0; i < this.getSpecList().size(); i++) {

                this.getSpecList().get(i).costPrice = this.getSpecList().get(i).price;
                this.getSpecList().get(i).price = Double.valueOf(priceFormat.format(this.getSpecList().get(i).price * discountRate));
            }
        }
        // Runs only while the promotion is live, since state was reset to -1 otherwise. The first
        // spec's cost becomes the sale price and the others keep their own price as cost. This
        // matches the range methods, which read costPrice only for index 0 when state is positive.
        if (state > 0 && this.getSpecList().size() > 0) {
            this.getSpecList().get(0).costPrice = this.priceInfo.newPrice;
            for (int i = 1; i < this.getSpecList().size(); i++) {
                this.getSpecList().get(i).costPrice = this.getSpecList().get(i).price;
            }
        }

    }


    /**
     * Each key is copied only when present and non-null: JSONObject.isNull is also true for a
     * missing key, so absent keys leave the field defaults. Everything runs in one try, so the
     * first JSONException, such as a value of the wrong type, skips every later key.
     */
    public GoodsBean2(JSONObject jb) {
        try {
            if (!jb.isNull("goods_id")) {
                this.goodsId = jb.getInt("goods_id");
            }
            if (!jb.isNull("goods_name")) {
                this.goodsName = jb.getString("goods_name");
            }
            if (!jb.isNull(("store_id"))) {
                this.storeId = jb.getInt("store_id");
            }
            // goods_marketprice is the fallback when goods_price is missing or null; with neither,
            // price stays 0.
            if (!jb.isNull("goods_price")) {
                this.price = jb.getDouble("goods_price");
            } else if (!jb.isNull("goods_marketprice")) {
                this.price = jb.getDouble("goods_marketprice");
            }
            // newPrice starts equal to the parsed price, so promotional readers such as
            // getEffectivePrice return the plain price until sale data sets it.
            priceInfo.newPrice = this.price;
            if (!jb.isNull("gc_id")) {
                this.categoryId = jb.getString("gc_id");
            }
            if (!jb.isNull("goods_desc")) {
                this.goodsDesc = jb.getString("goods_desc");
            }
            if (!jb.isNull("goods_qrcode")) {
                this.qrcode = jb.getString("goods_qrcode");
            }
            if (!jb.isNull(("goods_barcode"))) {
                this.barcode = jb.getString("goods_barcode");
            }
            if (!jb.isNull("goods_attention")) {
                this.attention = jb.getString("goods_attention");
            }
            if (!jb.isNull("goods_serve")) {
                this.serve = jb.getString("goods_serve");
            }
            if (!jb.isNull(("goods_link"))) {
                this.link = jb.getString("goods_link");
            }
            if (!jb.isNull("onshelf_time")) {
                this.onShelfTime = jb.getInt("onshelf_time");
            }
            if (!jb.isNull("sort")) {
                this.sortOrder = jb.getDouble("sort");
            }
            if (!jb.isNull("top")) {
                this.top = jb.getDouble("top");
            }
            if (!jb.isNull("goods_audio")) {
                this.audioUrl = jb.getString("goods_audio");
            }
            if (!jb.isNull("goods_figure")) {
                this.figureJson = jb.getString("goods_figure");
            }
            if (!jb.isNull("goods_state")) {
                goodsState = jb.getInt("goods_state");
            }
            if (!jb.isNull("isdelete")) {
                isDelete = jb.getInt("isdelete");
            }
            if (!jb.isNull("is_hot")) {
                this.isHot = jb.getInt("is_hot");
            }
            if (!jb.isNull("browse_vol")) {
                this.browseVol = jb.getInt("browse_vol");
            }
            if (!jb.isNull("sales_vol")) {
                this.salesVol = (float) jb.getDouble("sales_vol");
            }
            if (!jb.isNull("goodsdrop")) {
                this.dropState = jb.getInt("goodsdrop");
            }
            if (!jb.isNull("goods_storage")) {
                this.storage = (float) jb.getDouble("goods_storage");
            }
            if (!jb.isNull("goods_addtime")) {
                this.addTime = jb.getInt("goods_addtime");
            }
            if (!jb.isNull("goods_edittime")) {
                this.editTime = jb.getInt("goods_edittime");
            }
            if (!jb.isNull("gou_num")) {
                this.gouNum = (float) jb.getDouble("gou_num");
            }
            if (!jb.isNull("goods_spec")) {
                this.goodsSpec = jb.getString("goods_spec");
            }
            // spec_name fills both specName and specLabel; getSpecName returns specLabel.
            if (!jb.isNull("spec_name")) {
                this.specName = jb.getString("spec_name");
                this.specLabel = jb.getString("spec_name");
            }

            if (!jb.isNull("goods_pv")) {
                this.setGoodsPv(jb.getDouble("goods_pv"));
            }

            if (!jb.isNull("wx_share_text")) {
                this.wxShareText = jb.getString("wx_share_text");
            }
            if (!jb.isNull("wx_share_figure")) {
                this.shareFigureJson = jb.getString("wx_share_figure");
            }
            if (!jb.isNull("sales_base")) {
                this.salesBase = jb.getInt("sales_base");
            }
            if (!jb.isNull("supplier_sid")) {
                this.supplierSid = jb.getInt("supplier_sid");
            }

            if (!jb.isNull("supplier_name")) {
                this.supplierName = jb.getString("supplier_name");
            }

            if (!jb.isNull("supplier_owner")) {
                this.supplierOwner = jb.getString("supplier_owner");
            }
            if (!jb.isNull("supplier_tel")) {
                this.supplierTel = jb.getString("supplier_tel");
            }


            if (!jb.isNull("agent_sid")) {
                this.agentSid = jb.getInt("agent_sid");
            }
            if (!jb.isNull("agent_name")) {
                this.agentName = jb.getString("agent_name");
            }
            if (!jb.isNull("agent_owner")) {
                this.agentOwner = jb.getString("agent_owner");
            }

            if (!jb.isNull("agent_tel")) {
                this.agentTel = jb.getString("agent_tel");
            }

            if (!jb.isNull("supplier_state")) {
                this.supplierState = jb.getInt("supplier_state");
            }

            if (!jb.isNull("supplier_price")) {
                this.supplierPrice = jb.getDouble("supplier_price");
            }

            if (!jb.isNull("is_abroad")) {
                this.isAbroad = jb.getInt("is_abroad");
            }

            // spec_open is read before spec_group and specid, and either of those may still switch
            // specOpen to 1 below.
            if (!jb.isNull("spec_open")) {
                this.specOpen = jb.getInt("spec_open");
            }
            if (!jb.isNull("is_promote")) {
                this.isPromote = jb.getInt("is_promote");
            }
            if (!jb.isNull("is_qianggou")) {
                this.isQianggou = jb.getInt("is_qianggou");
            }
            if (!jb.isNull("qianggou_start_time")) {
                this.qianggouStartTime = jb.getInt("qianggou_start_time");
            }
            if (!jb.isNull("qianggou_end_time")) {
                this.qianggouEndTime = jb.getInt("qianggou_end_time");
            }
            if (!jb.isNull("price_range")) {
                this.priceRange = jb.getString("price_range");
            }
            if (!jb.isNull("goods_image")) {
                this.goodsImage = jb.getString("goods_image");
            }
            if (!jb.isNull("goods_content")) {
                this.goodsContent = jb.getString("goods_content");
            }
            if (!jb.isNull("mall_goods_class")) {
                mallGoodsClass = jb.getInt("mall_goods_class");
            }
            if (!jb.isNull("brand_id")) {
                brandId = jb.getString("brand_id");
            }
            if (!jb.isNull("brand_name")) {
                brandName = jb.getString("brand_name");
            }
            if (!jb.isNull("price_hide_desc")) {
                this.priceHideDesc = jb.getString("price_hide_desc");
            }
            if (!jb.isNull("allow_coupon")) {
                this.allowCoupon = jb.getInt("allow_coupon");
            }
            if (!jb.isNull("thirdpart_money_limit")) {
                this.thirdpartMoneyLimit = jb.getInt("thirdpart_money_limit");
            }
            if (!jb.isNull("mall_goods_class_1")) {
                this.mallClass1 = jb.getInt("mall_goods_class_1");
            }
            if (!jb.isNull("mall_goods_class_2")) {
                this.mallClass2 = jb.getInt("mall_goods_class_2");
            }
            if (!jb.isNull("mall_goods_class_3")) {
                this.mallClass3 = jb.getInt("mall_goods_class_3");
            }
            if (!jb.isNull("limit_buy")) {
                this.limitBuy = jb.getInt("limit_buy");
            }
            if (!jb.isNull("o_price_range")) {
                this.oPriceRange = jb.getString("o_price_range");
            }
            if (!jb.isNull("pv_range")) {
                this.pvRange = jb.getString("pv_range");
            }
            if (!jb.isNull("is_special")) {
                this.isSpecial = jb.getInt("is_special");
            }
            if (jb.has("back_num") && !jb.isNull("back_num")) {
                this.backNum = (float) jb.getDouble("back_num");
            }
            if (!jb.isNull("print_ids")) {
                this.printIds = jb.getString("print_ids");
            }
            // A non-empty spec_group makes the goods multi-spec whatever spec_open said.
            if (!jb.isNull("spec_group")) {
                if (!TextUtils.isEmpty(jb.getString("spec_group"))) {
                    this.specGroup = jb.getString("spec_group");
                    if (!this.specGroup.equalsIgnoreCase("")) {
                        this.specOpen = 1;
                    }
                }
            }

            // A numeric specid is kept as specId. For multi-spec goods that still lack a group, it
            // also becomes the group key as text: spec_open 1 with specid 7 and no spec_group
            // gives specGroup "7".
            if (!jb.isNull("specid")) {
                try {
                    this.specId = jb.getInt("specid");
                    if (this.specOpen == 1 && TextUtils.isEmpty(this.specGroup)) {
                        this.specGroup = String.valueOf(this.specId);
                    }

                } catch (Exception ex) {
                    if (this.specGroup.equalsIgnoreCase("")) {
                        this.specGroup = jb.getString("specid");
                        this.specOpen = 1;
                    }
                }

            }
            if (!jb.isNull("goods_number")) {
                this.goodsNumber = jb.getString("goods_number");
            }
            if (!jb.isNull("is_booking")) {
                this.isBooking = jb.getInt("is_booking");
            }
            if (!jb.isNull("booking_delivery_time")) {
                this.bookingDeliveryTime = jb.getInt("booking_delivery_time");
            }
            if (!jb.isNull("goods_unit")) {
                this.goodsUnit = jb.getString("goods_unit");
            }
            if (!jb.isNull("base_unit_name")) {
                this.baseUnitName = jb.getString("base_unit_name");
            }
            if (!jb.isNull("is_more_unit")) {
                this.isMoreUnit = jb.getString("is_more_unit");
            }
            if (!jb.isNull("buy_limit_type")) {
                this.buyLimitType = jb.getString("buy_limit_type");
            }
            if (!jb.isNull("buy_limit_min")) {
                this.buyLimitMin = jb.getInt("buy_limit_min");
            }
            if (!jb.isNull("buy_limit_max")) {
                this.buyLimitMax = jb.getInt("buy_limit_max");
            }
            if (!jb.isNull("auxiliary_units")) {
                this.auxiliaryUnits = jb.getString("auxiliary_units");
            }
            if (!jb.isNull("default_unit_id")) {
                this.defaultUnitId = jb.getString("default_unit_id");
            }
            if (!jb.isNull("spec_attr")) {
                this.specAttr = jb.getString("spec_attr");
            }

            if (!jb.isNull("goods_units_name")) {
                this.goodsUnitsName = jb.getString("goods_units_name");
            }
            if (!jb.isNull("goods_units_id")) {
                this.goodsUnitsId = jb.getString("goods_units_id");
            }
            if (!jb.isNull("cart_goods_id")) {
                this.cartGoodsId = jb.getString("cart_goods_id");
            }
            if (!jb.isNull("units_id")) {
                this.unitsId = jb.getString("units_id");
            }
            if (!jb.isNull("translated")) {
                this.translatedText = jb.getString("translated");
            }

            if (!jb.isNull("online_sale_ctrl")) {
                this.onlineSaleCtrl = jb.getInt("online_sale_ctrl");
            }

            if (!jb.isNull("pickup_sale_ctrl")) {
                this.pickupSaleCtrl = jb.getInt("pickup_sale_ctrl");
            }

            if (!jb.isNull("base_unit_is_show")) {
                this.baseUnitIsShow = jb.getInt("base_unit_is_show");
            }
            if (!jb.isNull("weight_unit")) {
                this.weightUnit = jb.getInt("weight_unit");
            }

            if (!jb.isNull("original_sale_price")) {
                this.originalSalePrice = jb.getDouble("original_sale_price");
            }

            // state is read after the price fields, so a server-sent state directly selects
            // promotional or plain pricing in the price methods.
            if (!jb.isNull("state")) {
                this.state = jb.getInt("state");
            }
            if (!jb.isNull("name_string")) {
                this.nameString = jb.getString("name_string");
            }
            if (!jb.isNull("name_first")) {
                this.nameFirst = jb.getString("name_first");
            }
            if (!jb.isNull("islove")) {
                this.isLove = jb.getInt("islove");
            }
            if (!jb.isNull("goods_plu_code")) {
                this.pluCode = jb.getString("goods_plu_code");
            }
            if (!jb.isNull("tag_flag")) {
                this.tagFlag = jb.getInt("tag_flag");
            }
            if (!jb.isNull("replace_old_spec")) {
                this.replaceOldSpec = jb.getString("replace_old_spec");
            }
            if (!jb.isNull("discount")) {
                this.discount = jb.getInt("discount");
            }
            if (!jb.isNull("promotion")) {
                this.promotion = jb.getInt("promotion");
            }
            if (!jb.isNull("recommend")) {
                this.recommend = jb.getInt("recommend");
            }
            // Only the count and the first activity's type are kept. An entry without an int type
            // throws and ends parsing, leaving self_support and vip_only at their defaults.
            if (!jb.isNull("activity")) {
                JSONArray activities = jb.getJSONArray("activity");
                this.activityCount = activities.length();
                if (activities.length() > 0) {
                    this.activity.type = activities.getJSONObject(0).getInt("type");
                }
            }
            if (!jb.isNull("self_support")) {
                this.selfSupport = jb.getInt("self_support");
            }
            if (!jb.isNull("vip_only")) {
                this.vipOnly = jb.getInt("vip_only");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops every image source, so a later getImageUrls finds no JSON and returns the single empty
     * placeholder.
     */
    public void clearImages() {
        if (this.imageUrls != null) {
            this.imageUrls.clear();
        }
        if (this.figureJson != null) {
            this.figureJson = null;
        }
        this.goodsImage = "";
    }
    /**
     * Case-insensitive match of url against the current list, skipping null or empty entries. It
     * reads imageUrls as it is, without parsing.
     */
    public boolean hasImageUrl(String url) {
        for (int i = 0; i < this.imageUrls.size(); i++) {
            if (!StringUtils2.isEmptyOrNull(this.imageUrls.get(i)) && this.imageUrls.get(i).compareToIgnoreCase(url) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends url unless an equal entry is already present. When imageUrls is null, this call only
     * creates an empty list.
     */
    public void addImageUrl(String url) {

        if (this.imageUrls == null) {
            this.imageUrls = new ArrayList<>();
        } else if (!this.imageUrls.contains(url)) {
            this.imageUrls.add(url);
        }
    }

    /**
     * Plain price formatted by StringUtils2.formatDoubleThreePlaces, with no discount, promotion
     * or hide check.
     */
    public String getPriceText() {
        return StringUtils2.formatDoubleThreePlaces(this.price);
    }

    /**
     * The selected spec's maxPrice wins over supplierPrice. For multi-spec goods that spec is
     * synthesized with maxPrice copied from supplierPrice, so both paths give supplierPrice there.
     */
    public double getSupplierPrice() {

        if (this.getSelectedSpec() != null) {
            return this.getSelectedSpec().maxPrice;
        }
        return this.supplierPrice;
    }

    public float getGouNum() {

        return this.gouNum;
    }

    /**
     * Picks the price of one item. Supplier goods and multi-spec goods return price directly.
     * Otherwise, with no selected spec a positive state returns priceInfo.newPrice; with a
     * selected spec it returns that spec's costPrice when promoted or its price when not. For
     * example, state 1 with specs [costPrice 9, price 12] and specId 0 gives 9.
     */
    public double getEffectivePrice() {
        if (this.supplierSid > 0) {
            return this.price;
        }
        if (this.specOpen == 1) {
            return this.price;
        }
        if (this.getSelectedSpec() == null) {
            if (this.state > 0) {
                SalesBean info = this.priceInfo;
                if (info != null) {
                    return info.newPrice;
                }
                return this.price;
            }
            return this.price;
        }
        if (this.state > 0) {
            return this.getSelectedSpec().costPrice;
        }
        return this.getSelectedSpec().price;
    }

    /**
     * Upper bound of priceRange, or getEffectivePrice when the range is empty. Non-promoted goods
     * get the account discount: "10~20" at discount 9 gives 20 * 0.9 = 18.0, and a single "15"
     * gives 13.5. A range with no parts, such as "~", gives 0, and a non-numeric part throws
     * NumberFormatException to the caller.
     */
    public double getBasePrice() {

        if (!TextUtils.isEmpty(this.priceRange)) {
            GoodsBean2.discountRate = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
            String[] pp = priceRange.split("~");
            if (pp.length > 1) {
                if (this.state > 0) {
                    return Double.valueOf(pp[1]);
                } else {
                    return Double.valueOf(pp[1]) * GoodsBean2.discountRate;
                }
            } else if (pp.length > 0) {
                if (this.state > 0) {
                    return Double.valueOf(pp[0]);
                } else {
                    return Double.valueOf(pp[0]) * GoodsBean2.discountRate;
                }
            }
            return 0;
        }
        return this.getEffectivePrice();
    }

    /**
     * Lower-bound counterpart of getBasePrice: "10~20" gives 10, or 9.0 at discount 9 when state
     * is not positive.
     */
    public double getMinPrice() {

        if (!TextUtils.isEmpty(this.priceRange)) {
            GoodsBean2.discountRate = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
            String[] pp = priceRange.split("~");

            if (pp.length > 0) {
                if (this.state > 0) {
                    return Double.valueOf(pp[0]);
                } else {
                    return Double.valueOf(pp[0]) * GoodsBean2.discountRate;
                }
            }
            return 0;
        }
        return this.getEffectivePrice();
    }

    /**
     * The selected spec's popularity; for multi-spec goods this is goodsPv copied into the
     * synthesized spec.
     */
    public double getGoodsPv() {
        if (this.getSelectedSpec() != null) {
            return this.getSelectedSpec().popularity;
        } else {
            return this.goodsPv;
        }
    }

    /**
     * Looks up the count under the key built from the current spec, unit and cart line, so
     * changing those fields after setCartCount reads a different entry. Returns 0 when nothing was
     * stored.
     */
    public int getCartCount() {
        if (cartCountMap.containsKey(this.getCartKey())) {
            return cartCountMap.get(this.getCartKey());
        }
        return 0;
    }

    /**
     * Stores under the current key, overwriting any earlier count for that key.
     */
    public void setCartCount(int count) {
        cartCountMap.put(this.getCartKey(), count);
    }

    /**
     * Builds "goodsId|spec", where spec is specGroup for multi-spec goods and specId otherwise,
     * then adds the unit and the cart line. Goods 12 with specId 3 gives "12|3", with unit 5 gives
     * "12|3|5", and with unit 5 and cart line c9 gives "12|3|5|c9". With cart line c9 but no unit
     * it gives "12|3||c9", so the cart line stays the fourth segment.
     */
    public String getCartKey() {
        String key = "";
        if (this.specOpen == 1) {
            key = this.goodsId + "|" + this.specGroup;

        } else {
            key = this.goodsId + "|" + this.specId;
        }

        int keyCount = 2;// key中的段数
        // A unit id of "0" counts as no unit, the same as an empty one.
        if (!TextUtils.isEmpty(this.goodsUnitsId) && !this.goodsUnitsId.equalsIgnoreCase("0")) {
            key = key + "|" + this.goodsUnitsId;
            keyCount = 3;
        }
        if (!TextUtils.isEmpty(this.cartGoodsId)) {
            if (keyCount == 3) {
                key = key + "|" + this.cartGoodsId;
            } else {
                key = key + "||" + this.cartGoodsId;
            }
        }
        return key;

    }

    /**
     * Formats the spread of spec prices with formatMoney: promoted goods use each spec's price,
     * others its costPrice. Without parsed specs it formats price alone. When min and max print
     * the same to two decimals, as 9.999 and 10.0 would, one amount is returned instead of a
     * range.
     */
    public String getPriceRange() {

        double min = Double.MAX_VALUE;
        double max = 0.00;

        for (int i = 0; i < this.specList.size(); i++) {
            if (this.state > 0) {
                if (this.specList.get(i).price > max) {
                    max = this.specList.get(i).price;
                }

                if (this.specList.get(i).price < min) {
                    min = this.specList.get(i).price;
                }
            } else {
                if (this.specList.get(i).costPrice > max) {
                    max = this.specList.get(i).costPrice;
                }

                if (this.specList.get(i).costPrice < min) {
                    min = this.specList.get(i).costPrice;
                }

            }

        }

        // Created here only if no other call has set the shared formatter; it then uses the
        // default locale with HALF_UP.
        if (priceFormat == null) {
            priceFormat = new DecimalFormat("0.00");
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        }

        if (this.specList.size() == 0) {
            return formatMoney(this.price);
        }

        if (priceFormat.format(min).equalsIgnoreCase(priceFormat.format(max))) {
            return formatMoney(min);
        } else {
            return formatMoney(min) + "~" + formatMoney(max);
        }
    }

    /**
     * Decides which price text a list shows, in this order: the account-wide hide text, this
     * goods' hide text, and the raw priceRange when the account has a price group other than "0".
     * After that, multi-spec goods show oPriceRange or getDisplayPrice, and the rest show
     * getPriceRange.
     */
    public String getPriceRangeDisplay() {
        if (AccountManager2.getInstance().getPriceIsHide() == 1) {
            return AccountManager2.getInstance().getPriceHideDesc();
        } else if (!StringUtils2.isEmptyOrNull(this.priceHideDesc)) {
            return this.priceHideDesc;
        }

        if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getStoreGroupPriceId()) && !AccountManager2.getInstance().getStoreGroupPriceId().equalsIgnoreCase("0")) {
            return formatRange(this.priceRange);
        } else {

            if (this.specOpen == 1) {
                if (!StringUtils2.isEmptyOrNull(this.oPriceRange)) {
                    return formatRange(this.oPriceRange);
                } else {
                    return this.getDisplayPrice();
                }

            } else {
                return this.getPriceRange();
            }
        }
    }

    /**
     * Same min and max choice as getPriceRange, but each amount is two-decimal text passed through
     * CommonUtil.trimTrailingZeros rather than formatMoney. So there is no hide check and no
     * large-number suffix.
     */
    public String getPriceRangeText() {

        double min = Double.MAX_VALUE;
        double max = 0.00;

        for (int i = 0; i < this.specList.size(); i++) {
            if (this.state > 0) {
                if (this.specList.get(i).price > max) {
                    max = this.specList.get(i).price;
                }

                if (this.specList.get(i).price < min) {
                    min = this.specList.get(i).price;
                }
            } else {
                if (this.specList.get(i).costPrice > max) {
                    max = this.specList.get(i).costPrice;
                }

                if (this.specList.get(i).costPrice < min) {
                    min = this.specList.get(i).costPrice;
                }

            }

        }

        if (priceFormat == null) {
            priceFormat = new DecimalFormat("0.00");
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        }

        if (this.specList.size() == 0) {
            return CommonUtil.trimTrailingZeros(priceFormat.format(this.price));
        }

        if (priceFormat.format(min).equalsIgnoreCase(priceFormat.format(max))) {
            return CommonUtil.trimTrailingZeros(priceFormat.format(min));
        } else {
            return CommonUtil.trimTrailingZeros(priceFormat.format(min)) + "~" + CommonUtil.trimTrailingZeros(priceFormat.format(max));
        }
    }

    /**
     * Text-only counterpart of getPriceRangeDisplay. It runs the same checks in the same order but
     * uses formatRangeRounded, getDisplayPriceText and getPriceRangeText.
     */
    public String getPriceRangeDisplayText() {
        if (AccountManager2.getInstance().getPriceIsHide() == 1) {
            return AccountManager2.getInstance().getPriceHideDesc();
        } else if (!StringUtils2.isEmptyOrNull(this.priceHideDesc)) {
            return this.priceHideDesc;
        }

        if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getStoreGroupPriceId()) && !AccountManager2.getInstance().getStoreGroupPriceId().equalsIgnoreCase("0")) {
            return formatRangeRounded(this.priceRange);
        } else {

            if (this.specOpen == 1) {
                if (!StringUtils2.isEmptyOrNull(this.oPriceRange)) {
                    return formatRangeRounded(this.oPriceRange);
                } else {
                    return this.getDisplayPriceText();
                }

            } else {
                return this.getPriceRangeText();
            }
        }
    }


    /**
     * Formats each non-empty part of a "min~max" string with formatMoney and joins only the first
     * two. A string with no parts, such as "~", comes back unchanged, and a non-numeric part
     * throws NumberFormatException.
     */
    private String formatRange(String priceRange) {
        String[] pp = priceRange.split("~");
        for (int i = 0; i < pp.length; i++) {
            if (!StringUtils2.isEmptyOrNull(pp[i])) {
                pp[i] = formatMoney(Double.valueOf(pp[i]));
            }
        }

        if (pp.length > 1) {
            return pp[0] + "~" + pp[1];
        } else if (pp.length > 0) {
            return pp[0] + "";
        }
        return priceRange;
    }

    /**
     * Same as formatRange, but each part becomes shared-formatter text passed through
     * trimTrailingZeros.
     */
    private String formatRangeRounded(String priceRange) {
        if (priceFormat == null) {
            priceFormat = new DecimalFormat("0.00");
            priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        }

        String[] pp = priceRange.split("~");
        for (int i = 0; i < pp.length; i++) {
            if (!StringUtils2.isEmptyOrNull(pp[i])) {

                pp[i] = CommonUtil.trimTrailingZeros(priceFormat.format(Double.valueOf(pp[i])));
            }
        }

        if (pp.length > 1) {
            return pp[0] + "~" + pp[1];
        } else if (pp.length > 0) {
            return pp[0] + "";
        }
        return priceRange;
    }

    /**
     * Uses its own default-locale formatter with DecimalFormat's default rounding, so it is
     * unaffected by the shared priceFormat and skips the hide check.
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        return CommonUtil.trimTrailingZeros(df.format(price));
    }


    /**
     * Key naming the chosen spec: the group (or specId when the group is empty) for multi-spec
     * goods, specId for goods with a spec name, and "" for goods with no spec.
     */
    public String getSpecKey() {
        if (this.specOpen == 1 || !StringUtils2.isEmptyOrNull(this.getSpecName())) {
            if (this.specOpen == 1) {
                if (StringUtils2.isEmptyOrNull(this.specGroup)) {
                    return String.valueOf(this.specId);

                } else {
                    return this.specGroup;
                }
            } else {
                return String.valueOf(this.specId);
            }

        }
        return "";
    }

    /**
     * Multi-spec goods always report specLabel; other goods prefer the name of the spec found at
     * specId.
     */
    public String getSpecName() {
        if (specOpen == 1) {
            return this.specLabel;
        } else {
            if (this.getSelectedSpec() != null) {
                return this.getSelectedSpec().name;
            }
            return this.specLabel;
        }

    }


    /**
     * States 1, 2 and 5 count as promoted here, unlike the state > 0 test elsewhere. Goods with
     * specs, and multi-spec goods, defer to getDisplayPrice. The rest show price, or
     * priceInfo.newPrice when promoted, via DecimalUtils.formatCount; getSpecList may parse
     * goodsSpec here.
     */
    public String getPriceLabel() {
        if (this.state != 1 && this.state != 2 && this.state != 5) {
            if (this.getSpecList().size() > 0 || specOpen == 1) {
                return this.getDisplayPrice();
            } else {
                return DecimalUtils.formatCount(this.price);
            }

        } else {
            if (this.getSpecList().size() > 0 || specOpen == 1) {
                return this.getDisplayPrice();
            } else {
                return DecimalUtils.formatCount(this.priceInfo.newPrice);
            }

        }

    }

    /**
     * For multi-spec goods with a range, a promoted goods takes the lower value of each priceRange
     * and oPriceRange part, so "10~20" and "8~25" give "8~20". A non-promoted goods shows
     * oPriceRange when present, otherwise priceRange. Each part goes through formatMoney.
     */
    public String getPriceRangeLabel() {
        if (this.specOpen == 1) {
            if (!StringUtils2.isEmptyOrNull(this.priceRange)) {
                String[] pp = priceRange.split("~");
                if (this.state > 0 || StringUtils2.isEmptyOrNull(this.oPriceRange)) {
                    if (this.state > 0 && !StringUtils2.isEmptyOrNull(this.oPriceRange)) {
                        String[] tt = oPriceRange.split("~");
                        for (int i = 0; i < tt.length; i++) {
                            if (pp.length > i) {
                                if (Double.valueOf(tt[i]) < Double.valueOf(pp[i])) {
                                    pp[i] = tt[i];
                                }
                            }
                        }
                    }
                } else {
                    pp = oPriceRange.split("~");
                }

                for (int i = 0; i < pp.length; i++) {
                    if (!StringUtils2.isEmptyOrNull(pp[i])) {

                        pp[i] = formatMoney(Double.valueOf(pp[i]));
                    }
                }
                if (pp.length > 1) {
                    return pp[0] + "~" + pp[1];
                } else if (pp.length > 0) {
                    return pp[0] + "";
                }
                // Reached only when the split produced no parts; returns the unformatted range.
                return state > 0 ? priceRange.toString() : this.oPriceRange.toString();
            } else {
                return formatMoney(this.price);

            }

        } else {
            // Single-spec goods: the first spec counts at its costPrice when promoted, the rest at
            // price. Unlike getPriceRange, this always returns "min~max", even when both are
            // equal.
            if (this.specList.size() > 0) {
                double min = Double.MAX_VALUE;
                double max = 0.00;

                for (int i = 0; i < this.specList.size(); i++) {
                    if (i == 0 && this.state > 0) {
                        if (this.specList.get(i).costPrice > max) {
                            max = this.specList.get(i).costPrice;

                        }

                        if (this.specList.get(i).costPrice < min) {
                            min = this.specList.get(i).costPrice;
                        }

                    } else {
                        if (this.specList.get(i).price > max) {
                            max = this.specList.get(i).price;

                        }

                        if (this.specList.get(i).price < min) {
                            min = this.specList.get(i).price;
                        }

                    }

                }

                return formatMoney(min) + "~" + formatMoney(max);

            } else {
                return formatMoney(this.price);

            }

        }
    }

    /**
     * Main price text. After the two hide checks it replaces the shared priceFormat with a
     * default-locale formatter and refreshes discountRate. It then branches three ways: multi-spec
     * goods with a range, multi-spec goods without one (formatMoney of price), and single-spec
     * goods (spec min and max).
     */
    public String getDisplayPrice() {
        if (AccountManager2.getInstance().getPriceIsHide() == 1) {
            return AccountManager2.getInstance().getPriceHideDesc();
        } else if (!StringUtils2.isEmptyOrNull(this.priceHideDesc)) {
            return this.priceHideDesc;
        }
        priceFormat = new DecimalFormat("0.00");
        GoodsBean2.discountRate = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
        if (this.specOpen == 1) {
            if (!StringUtils2.isEmptyOrNull(this.priceRange)) {
                // Discounted path, taken only when the account rate is below 1 and the goods is
                // not promoted. The first supplier in SupplierInfoStore whose supplierSid equals
                // this storeId supplies a ratio, and oPriceRange replaces priceRange when present.
                if (discountRate < 1 && this.state <= 0) {
                    // 这里处理供应商价格
                    SupplierAgent pt = null;
                    //
                    if (SupplierInfoStore.getInstance("").size() > 0) {
                        for (SupplierAgent tt : SupplierInfoStore.getInstance("").getItems()) {
                            if (tt.supplierSid == this.storeId) {
                                pt = tt;
                                break;

                            }
                        }
                    }
                    String[] pp = priceRange.split("~");
                    // pvRange parts are read at the same index as the price parts. An empty
                    // pvRange splits into one empty part, which leaves pv at 0.
                    String[] qq = pvRange.split("~");
                    if (!StringUtils2.isEmptyOrNull(oPriceRange)) {
                        pp = oPriceRange.split("~");
                    }
                    for (int i = 0; i < pp.length; i++) {
                        double pv = 0;
                        if (pt != null) {
                            // With a supplier ratio, pv is the markup share of the part: price 110
                            // at ratio 10 gives 110 - 110 / 1.1 ≈ 10. Without a supplier, pv comes
                            // from the matching pvRange part, or stays 0.
                            pv = Double.valueOf(pp[i]) - Double.valueOf(pp[i]) / (pt.ratio * 1.0 / 100 + 1);
                        } else {

                            if (qq.length > i) {
                                if (!StringUtils2.isEmptyOrNull(qq[i])) {
                                    pv = Double.valueOf(qq[i]);

                                }

                            }
                        }

                        // Partner accounts with discount type "1" discount only the pv share: 110
                        // with pv 10 at rate 0.8 gives 100 + 8 = 108. Other accounts discount the
                        // whole part: 110 * 0.8 = 88.
                        if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1")) {
                            // 大小股东
                            pp[i] = formatMoney(Double.valueOf(pp[i]) - pv + pv * discountRate);
                        } else {
                            pp[i] = formatMoney(Double.valueOf(pp[i]) * discountRate);
                        }

                    }

                    // Only the first two parts are joined; an empty split returns "".
                    if (pp.length > 1) {
                        return pp[0] + "~" + pp[1];
                    } else if (pp.length > 0) {
                        return pp[0] + "";
                    }
                    return "";
                } else {
                    // Undiscounted path, same rule as getPriceRangeLabel: promoted goods take the
                    // lower value of each priceRange and oPriceRange part, and others show
                    // oPriceRange when present.
                    String[] pp = priceRange.split("~");
                    if (this.state > 0 || StringUtils2.isEmptyOrNull(this.oPriceRange)) {
                        if (this.state > 0 && !StringUtils2.isEmptyOrNull(this.oPriceRange)) {
                            String[] tt = oPriceRange.split("~");
                            for (int i = 0; i < tt.length; i++) {
                                if (pp.length > i) {
                                    if (Double.valueOf(tt[i]) < Double.valueOf(pp[i])) {
                                        pp[i] = tt[i];
                                    }
                                }
                            }
                        }
                    } else {
                        pp = oPriceRange.split("~");
                    }

                    for (int i = 0; i < pp.length; i++) {
                        if (!StringUtils2.isEmptyOrNull(pp[i])) {

                            pp[i] = formatMoney(Double.valueOf(pp[i]));
                        }
                    }
                    if (pp.length > 1) {
                        return pp[0] + "~" + pp[1];
                    } else if (pp.length > 0) {
                        return pp[0] + "";
                    }
                    return this.state > 0 ? this.priceRange.toString() : this.oPriceRange.toString();
                }

            } else {
                return formatMoney(this.price);
            }
        } else {
            // Single-spec goods: min and max over specList as already parsed, with the first spec
            // at costPrice when promoted. Equal two-decimal text yields a single amount.
            double min = Double.MAX_VALUE;
            double max = 0.00;

            for (int i = 0; i < this.specList.size(); i++) {
                if (i == 0 && this.state > 0) {
                    if (this.specList.get(i).costPrice > max) {
                        max = this.specList.get(i).costPrice;
                    }

                    if (this.specList.get(i).costPrice < min) {
                        min = this.specList.get(i).costPrice;
                    }

                } else {
                    if (this.specList.get(i).price > max) {
                        max = this.specList.get(i).price;
                    }

                    if (this.specList.get(i).price < min) {
                        min = this.specList.get(i).price;
                    }

                }
            }
            if (priceFormat.format(min).equalsIgnoreCase(priceFormat.format(max))) {
                return formatMoney(min);
            } else {
                return formatMoney(min) + "~" + formatMoney(max);
            }
        }
    }

    /**
     * Plain-text twin of getDisplayPrice. It makes the same checks and does the same discount
     * math, but amounts are trimmed two-decimal text with no large-number suffix.
     */
    public String getDisplayPriceText() {
        if (AccountManager2.getInstance().getPriceIsHide() == 1) {
            return AccountManager2.getInstance().getPriceHideDesc();
        } else if (!StringUtils2.isEmptyOrNull(this.priceHideDesc)) {
            return this.priceHideDesc;
        }
        priceFormat = new DecimalFormat("0.00");
        GoodsBean2.discountRate = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
        if (this.specOpen == 1) {
            if (!StringUtils2.isEmptyOrNull(this.priceRange)) {
                if (discountRate < 1 && this.state <= 0) {
                    // 这里处理供应商价格
                    SupplierAgent pt = null;
                    //
                    if (SupplierInfoStore.getInstance("").size() > 0) {
                        for (SupplierAgent tt : SupplierInfoStore.getInstance("").getItems()) {
                            if (tt.supplierSid == this.storeId) {
                                pt = tt;
                                break;

                            }
                        }
                    }
                    String[] pp = priceRange.split("~");
                    String[] qq = pvRange.split("~");
                    if (!StringUtils2.isEmptyOrNull(oPriceRange)) {
                        pp = oPriceRange.split("~");
                    }
                    for (int i = 0; i < pp.length; i++) {
                        double pv = 0;
                        if (pt != null) {
                            pv = Double.valueOf(pp[i]) - Double.valueOf(pp[i]) / (pt.ratio * 1.0 / 100 + 1);
                        } else {

                            if (qq.length > i) {
                                if (!StringUtils2.isEmptyOrNull(qq[i])) {
                                    pv = Double.valueOf(qq[i]);

                                }

                            }
                        }

                        if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1")) {
                            // 大小股东
                            pp[i] = CommonUtil.trimTrailingZeros(priceFormat.format(Double.valueOf(pp[i]) - pv + pv * discountRate));
                        } else {
                            pp[i] = CommonUtil.trimTrailingZeros(priceFormat.format(Double.valueOf(pp[i]) * discountRate));
                        }

                    }

                    if (pp.length > 1) {
                        return pp[0] + "~" + pp[1];
                    } else if (pp.length > 0) {
                        return pp[0] + "";
                    }
                    return "";
                } else {
                    // Unlike getDisplayPrice, a promoted goods shows priceRange as it is here,
                    // without taking lower oPriceRange parts; a non-promoted goods shows
                    // oPriceRange when present.
                    String[] pp = priceRange.split("~");
                    if (this.state > 0 || StringUtils2.isEmptyOrNull(this.oPriceRange)) {

                    } else {
                        pp = oPriceRange.split("~");
                    }

                    for (int i = 0; i < pp.length; i++) {
                        if (!StringUtils2.isEmptyOrNull(pp[i])) {

                            pp[i] = CommonUtil.trimTrailingZeros(priceFormat.format(Double.valueOf(pp[i])));
                        }
                    }
                    if (pp.length > 1) {
                        return pp[0] + "~" + pp[1];
                    } else if (pp.length > 0) {
                        return pp[0] + "";
                    }
                    return this.state > 0 ? this.priceRange.toString() : this.oPriceRange.toString();
                }

            } else {
                return CommonUtil.trimTrailingZeros(priceFormat.format(this.price));
            }
        } else {
            double min = Double.MAX_VALUE;
            double max = 0.00;

            for (int i = 0; i < this.specList.size(); i++) {
                if (i == 0 && this.state > 0) {
                    if (this.specList.get(i).costPrice > max) {
                        max = this.specList.get(i).costPrice;
                    }

                    if (this.specList.get(i).costPrice < min) {
                        min = this.specList.get(i).costPrice;
                    }

                } else {
                    if (this.specList.get(i).price > max) {
                        max = this.specList.get(i).price;
                    }

                    if (this.specList.get(i).price < min) {
                        min = this.specList.get(i).price;
                    }

                }
            }
            if (priceFormat.format(min).equalsIgnoreCase(priceFormat.format(max))) {
                return CommonUtil.trimTrailingZeros(priceFormat.format(min));
            } else {
                return CommonUtil.trimTrailingZeros(priceFormat.format(min)) + "~" + CommonUtil.trimTrailingZeros(priceFormat.format(max));
            }
        }
    }

    // 解析规格
    public List<GoodsSpec> parseSpecList() throws JSONException {
        // Rebuilds specList from goodsSpec, one GoodsSpec per element. An object keyed by spec id
        // becomes an array of its values in names() order. getSelectedSpec indexes the result by
        // specId, so that order decides which spec a specId picks. An empty goodsSpec returns a
        // fresh empty list and leaves specList untouched.
        if (!StringUtils2.isEmptyOrNull(this.goodsSpec)) {
            // specList is replaced before parsing, so a JSONException on a later element leaves it
            // holding the specs parsed so far.
            this.specList = new ArrayList<GoodsSpec>();
            JSONArray jArray;
            // The goods syncs send the specs as an object by spec id (GoodsSyncTask), the goods info as a list.
            if (this.goodsSpec.trim().startsWith("{")) {
                JSONObject byId = new JSONObject(this.goodsSpec);
                jArray = byId.length() == 0 ? new JSONArray() : byId.toJSONArray(byId.names()); // "{}": no specs
            } else {
                jArray = new JSONArray(this.goodsSpec);
            }
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jb = jArray.getJSONObject(i);
                GoodsSpec spec = new GoodsSpec(jb);
                this.specList.add(spec);
            }
            return this.specList;
        }
        return new ArrayList<GoodsSpec>();
    }

    /**
     * Reparses whenever the cache is empty, so goods without specs reparse goodsSpec on every
     * call. On a parse error it returns the partly rebuilt specList.
     */
    public List<GoodsSpec> getSpecList() {
        if (this.specList.size() == 0 || this.specList == null) {
            try {
                this.specList = this.parseSpecList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.specList;
    }

    // 解析商品营销属性
    public void parseAttrs(JSONArray jArray) {
        // Each call starts a new list. attrText ends as the name of the last item with state 1 and
        // keeps its old value when none has state 1. Any exception, including one from a null
        // array, stops the loop and keeps the items added before it.
        this.attrList = new ArrayList<MjItem>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jb = jArray.getJSONObject(i);
                MjItem spec = new MjItem(jb);
                if (spec.state == 1) {
                    this.attrText = spec.discountsName;
                }
                this.attrList.add(spec);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // 解析营销属性
    public List<MjItem> getAttrs() {
        // Never returns null; before parseAttrs runs, each call returns a fresh empty list.
        if (this.attrList == null) {
            return new ArrayList<>();
        }
        return this.attrList;
    }

    // 获取选择的营销属性
    public String getSelectedAttrText() {
        // attrText from parseAttrs wins; otherwise the attribute whose mjId equals specAttrId is
        // used, or "" if none matches.
        if (!StringUtils2.isEmptyOrNull(this.attrText)) {
            return this.attrText;
        }
        for (MjItem it : this.getAttrs()) {
            if (it.mjId == this.specAttrId) {
                return it.discountsName;
            }
        }
        return "";
    }

    /**
     * Multi-spec goods get a new GoodsSpec built from the goods' own fields on each call, so edits
     * to it are not written back. Returns null when specGroup is empty.
     */
    public GoodsSpec getSelectedSpec() {
        if (this.specOpen == 1) {
            // 多规格商品
            if (!StringUtils2.isEmptyOrNull(this.specGroup)) {
                GoodsSpec spec = new GoodsSpec();
                spec.name = this.specLabel;
                spec.weight = this.gouNum;
                spec.price = this.price;
                spec.popularity = this.goodsPv;
                spec.storage = this.storage;
                spec.maxPrice = this.supplierPrice;
                spec.goodsNumber = this.goodsNumber;
                spec.barcode = this.barcode;
                if (this.priceInfo != null) {
                    spec.costPrice = this.priceInfo.newPrice;
                } else {
                    spec.costPrice = spec.price;
                }
                return spec;
            }
            return null;
        }
        // specId is used as a list position. Within range it picks that spec; past the end it
        // picks the last one, so specId 5 with three specs gives the third. specId -1, an empty
        // list, or specId 0 on an empty list all give null.
        if (this.specId != -1 && this.specId < this.getSpecList().size()) {
            return this.getSpecList().get(this.specId);

        } else if (this.specId > 0 && this.specId >= this.getSpecList().size()) {
            if (this.getSpecList().size() > 0) {
                return this.getSpecList().get(this.getSpecList().size() - 1);
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * True when any non-empty url does not start with h or H; only the first character is checked.
     */
    public boolean hasNonHttpImage() {
        for (int i = 0; i < this.imageUrls.size(); i++) {
            String str = this.imageUrls.get(i);
            if (!StringUtils2.isEmptyOrNull(str)) {
                if (str.charAt(0) != 'h' && str.charAt(0) != 'H') {
                    return true;
                }
            }
        }
        return false;
    }

    // 解析商品图片并获取
    public List<String> getImageUrls() {
        // Reparses whenever the list is empty. The result always holds at least one element: a
        // lone "" placeholder when the goods has no images, which getFigureJsonArray then writes
        // as a url of "".
        if (this.imageUrls.size() == 0 || this.imageUrls == null) {
            try {
                this.imageUrls = this.parseImageUrls();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // 如果为空列表，手动添加一个空字符串
        if (this.imageUrls.size() == 0) {
            this.imageUrls = new ArrayList<String>();
            this.imageUrls.add("");
            return this.imageUrls;
        } else {
            return this.imageUrls;
        }

    }

    // 解析分享图片并获取
    public List<String> getShareImageUrls() {
        // Parsed once and cached. While parsing fails the field stays null, so this returns null;
        // an empty share figure gives an empty list.
        if (this.shareImageUrls == null) {
            try {
                this.shareImageUrls = this.parseShareFigureUrls();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 为空不需要手动添加空字符串
        return this.shareImageUrls;
    }

    /**
     * Calls parseImageUrls only for its side effect of refilling imageTexts (and imageUrls) when
     * imageTexts is empty.
     */
    public List<String> getImageTexts() {
        if (this.imageTexts.size() == 0 || this.imageTexts == null) {
            try {
                this.parseImageUrls();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.imageTexts;
    }

    // 解析商品图片
    public List<String> parseImageUrls() throws JSONException {

        // Falls back to figureJson by storing it in goodsImage, so later calls and
        // getFigureJsonArray see it as goodsImage.
        if (this.goodsImage == null || this.goodsImage.equalsIgnoreCase("")) {
            this.goodsImage = this.figureJson;
        }
        if (this.goodsImage != null && !StringUtils2.isEmptyOrNull(this.goodsImage)) {
            JSONArray jsonArr = new JSONArray(this.goodsImage);
            int count = jsonArr.length();
            // New lists are made only when the array has entries; an empty array keeps the
            // existing lists.
            if (count > 0) {
                this.imageUrls = new ArrayList<String>();
                this.imageTexts = new ArrayList<String>();
            }

            // 增加text字段
            for (int i = 0; i < count; i++) {
                // Each entry must have a url; a missing one throws JSONException with the lists
                // partly filled. A missing or empty text is stored as " ", so imageTexts keeps one
                // entry per url.
                JSONObject jSObj = jsonArr.getJSONObject(i);
                this.imageUrls.add(jSObj.getString("url"));
                if (!jSObj.isNull("text") && jSObj.getString("text").length() > 0) {
                    String text = jSObj.getString("text");
                    this.imageTexts.add(text);
                } else {
                    this.imageTexts.add(" ");
                }
            }

            // 如果为空列表，手动添加一个空字符串
            if (this.imageUrls.size() == 0) {
                this.imageUrls.add("");
                this.imageTexts.add(" ");
            }
            return this.imageUrls;
        } else {
            // No image JSON at all: imageUrls becomes the single "" placeholder, and " " is
            // appended to imageTexts.
            this.imageUrls = new ArrayList<String>();
            this.imageUrls.add("");
            this.imageTexts.add(" ");
            return this.imageUrls;

        }
    }

    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean checked) {
        this.selected = checked;
    }

    public boolean isChecked() {
        return checked;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCartChecked() {
        return cartChecked;
    }


    public void setCartChecked(boolean cartChecked) {
        this.cartChecked = cartChecked;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Built once and cached until clearUnitCache. When baseUnitIsShow is 1 the base unit comes
     * first, with id "0" and translated 1.0, and it is the default when defaultUnitId is "0".
     * Auxiliary units are added only when isMoreUnit is "1", and each needs isShow 1 to be listed.
     */
    public List<CurrencyBean> getUnitList() {
        if (this.unitList == null) {
            this.unitList = new ArrayList<>();
            if (this.baseUnitIsShow == 1) {
                CurrencyBean bean = new CurrencyBean();
                bean.id = "0";
                if (this.defaultUnitId.equalsIgnoreCase("0")) {
                    bean.isDefault = 1;
                }
                bean.name = this.baseUnitName;
                bean.translated = 1.0F;
                unitList.add(bean);
            }
            if (this.isMoreUnit.equalsIgnoreCase("1") && !StringUtils2.isEmptyOrNull(this.auxiliaryUnits)) {
                try {
                    JSONArray jsonArray = new JSONArray(this.auxiliaryUnits);
                    boolean hasDefaultUnit=false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CurrencyBean pb = new CurrencyBean(jsonObject);
                        // Hidden units still count as having a default, so a hidden default leaves
                        // the fallback below unused.
                        if(pb.isDefault==1){
                            hasDefaultUnit=true;
                        }
                        if (pb.isShow == 1) {
                            unitList.add(pb);
                        }
                    }
                    // Fallback default: when no auxiliary unit is default and the base unit is
                    // hidden, the first listed unit becomes default. With the base unit shown and
                    // defaultUnitId not "0", no unit may end up marked default.
                    if(!hasDefaultUnit){
                        if(this.baseUnitIsShow!=1 && unitList.size()>0){
                            unitList.get(0).isDefault=1;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed auxiliaryUnits keeps, and caches, the units added before the
                    // error.
                    e.printStackTrace();
                }
            }

        }
        return unitList;
    }

    /**
     * Rate of the first default unit, read from its translated field, or 1.0 when no unit is
     * default.
     */
    public float getDefaultUnitRate() {
        for (int i = 0; i < this.getUnitList().size(); i++) {
            if (this.getUnitList().get(i).isDefault == 1) {
                return this.getUnitList().get(i).translated;
            }
        }
        return 1.0F;
    }

    /**
     * First unit whose selected is 1, or null.
     */
    public CurrencyBean getSelectedUnit() {
        for (CurrencyBean unit : this.getUnitList()) {
            if (unit.selected == 1) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Reads the selected unit's ratio field, unlike getDefaultUnitRate, which reads translated;
     * 1.0 when nothing is selected.
     */
    public float getUnitRatio() {
        CurrencyBean unit = getSelectedUnit();
        return unit != null ? unit.ratio : 1.0F;
    }

    public boolean isBuyNow() {
        return buyNow;
    }

    public void setBuyNow(boolean buyNow) {
        this.buyNow = buyNow;
    }

    /**
     * Forces getUnitList to rebuild from the unit fields on its next call.
     */
    public void clearUnitCache(){
        this.unitList=null;
    }

    public CurrencyBean getDefaultUnit() {
        for (int i = 0; i < this.getUnitList().size(); i++) {
            if (this.getUnitList().get(i).isDefault == 1) {
                return this.getUnitList().get(i);
            }
        }
        return null;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    public void setUnitName(String unitname) {
        this.unitName = unitname;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setGoodsPv(double goodsPv) {
        this.goodsPv = goodsPv;
    }

    /**
     * Shallow copy: the lists, priceInfo and unitList are shared with this instance, so changing
     * them through either object affects both. Fields not assigned here, such as supplierName,
     * agentName, pluCode, the attribute list and the cart count map, keep their defaults in the
     * copy.
     */
    public GoodsBean2 copy() {
        GoodsBean2 gb = new GoodsBean2();
        gb.goodsId = this.goodsId;
        gb.goodsName = this.goodsName;
        gb.storeId = this.storeId;
        gb.price = this.price;
        gb.categoryId = this.categoryId;
        gb.goodsDesc = this.goodsDesc;
        gb.qrcode = this.qrcode;
        gb.barcode = this.barcode;
        gb.attention = this.attention;
        gb.serve = this.serve;
        gb.link = this.link;
        gb.onShelfTime = this.onShelfTime;
        gb.sortOrder = this.sortOrder;
        gb.top = this.top;
        gb.dropState = this.dropState;
        gb.audioUrl = this.audioUrl;
        gb.figureJson = this.figureJson;
        gb.goodsState = this.goodsState;
        gb.isHot = this.isHot;
        gb.browseVol = this.browseVol;
        gb.salesVol = this.salesVol;
        gb.storage = this.storage;
        gb.addTime = this.addTime;
        gb.editTime = this.editTime;
        gb.state = this.state;
        gb.gouNum = this.gouNum;
        gb.reservedB = this.reservedB;
        gb.isDelete = this.isDelete;
        gb.imageUrls = this.imageUrls;
        gb.extraImages = this.extraImages;
        gb.imageTexts = this.imageTexts;
        gb.detailUrls = this.detailUrls;
        gb.priceInfo = this.priceInfo;
        gb.goodsSpec = this.goodsSpec;
        gb.customizedString = this.customizedString;
        gb.specList = this.specList;
        gb.specId = this.specId;
        gb.specName = this.specName;
        gb.goodsPv = this.goodsPv;
        gb.salesBase = this.salesBase;
        gb.supplierSid = this.supplierSid;
        gb.agentSid = this.agentSid;
        gb.supplierPrice = this.supplierPrice;
        gb.isAbroad = this.isAbroad;
        gb.specOpen = this.specOpen;
        gb.isPromote = this.isPromote;
        gb.isQianggou = this.isQianggou;
        gb.qianggouStartTime = this.qianggouStartTime;
        gb.qianggouEndTime = this.qianggouEndTime;
        gb.specGroup = this.specGroup;
        gb.priceRange = this.priceRange;
        gb.goodsImage = this.goodsImage;
        gb.goodsContent = this.goodsContent;
        gb.specLabel = this.specLabel;
        gb.extraText = this.extraText;
        gb.mallGoodsClass = this.mallGoodsClass;
        gb.priceHideDesc = this.priceHideDesc;
        gb.allowCoupon = this.allowCoupon;
        gb.customTitle = this.customTitle;
        gb.limitBuy = this.limitBuy;
        gb.oPriceRange = this.oPriceRange;
        gb.pvRange = this.pvRange;
        gb.goodsLevel = this.goodsLevel;
        gb.goodsNumber = this.goodsNumber;
        gb.isBooking = this.isBooking;
        gb.bookingDeliveryTime = this.bookingDeliveryTime;
        gb.nameString = this.nameString;
        gb.nameFirst = this.nameFirst;
        gb.goodsUnit = this.goodsUnit;
        gb.printIds = this.printIds;
        gb.baseUnitName = this.baseUnitName;
        gb.isMoreUnit = this.isMoreUnit;
        gb.buyLimitType = this.buyLimitType;
        gb.buyLimitMin = this.buyLimitMin;
        gb.buyLimitMax = this.buyLimitMax;
        gb.auxiliaryUnits = this.auxiliaryUnits;
        gb.defaultUnitId = this.defaultUnitId;
        gb.unitList = this.unitList;
        gb.backNum = this.backNum;
        gb.goodsUnitsName = this.goodsUnitsName;
        gb.goodsUnitsId = this.goodsUnitsId;
        gb.cartGoodsId = this.cartGoodsId;
        gb.unitsId = this.unitsId;
        gb.translatedText = this.translatedText;
        gb.weightUnit = this.weightUnit;
        return gb;
    }


    // 购物车协议json JSONObject
    public JSONObject toCartJson(GoodsBean2 gb) {
        // Serializes the goods passed as gb, not this, using the key names the JSON constructor
        // reads. The spec keys appear only for multi-spec goods or goods with a spec name:
        // spec_group for the former, specid for the latter. supplier_price and goods_pv come from
        // the getters, so a selected spec's values are the ones written.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("goods_id", gb.goodsId);
            jsonObject.put("gc_id", gb.categoryId);
            jsonObject.put("spec_open", gb.specOpen);
            if (gb.specOpen == 1 || !StringUtils2.isEmptyOrNull(gb.getSpecName())) {
                if (gb.specOpen == 1) {
                    jsonObject.put("spec_group", gb.specGroup);
                } else {
                    jsonObject.put("specid", gb.specId);
                }
                jsonObject.put("spec_name", gb.getSpecName());
            }
            jsonObject.put("goods_price", gb.price);
            jsonObject.put("goods_name", gb.goodsName);
            // gou_num goes through CommonUtil.formatThreeDecimals and is parsed back into a
            // number.
            jsonObject.put("gou_num", Double.valueOf(CommonUtil.formatThreeDecimals(gb.gouNum)));
            // Images are written from imageUrls (url only) or from the raw goodsImage/figureJson
            // array.
            JSONArray imgArray = gb.getFigureJsonArray();
            jsonObject.put("goods_figure", imgArray);
            jsonObject.put("gc_id", gb.categoryId);
            jsonObject.put("onshelf_time", gb.onShelfTime);
            jsonObject.put("sort", gb.sortOrder);
            jsonObject.put("top", gb.top);
            jsonObject.put("goods_barcode", gb.barcode);
            jsonObject.put("goods_audio", gb.audioUrl);
            jsonObject.put("goods_desc", gb.goodsDesc);
            jsonObject.put("goods_link", gb.link);
            jsonObject.put("goods_qrcode", gb.qrcode);
            jsonObject.put("goods_serve", gb.serve);
            jsonObject.put("goods_storage", gb.storage);
            jsonObject.put("goods_pv", gb.getGoodsPv());
            jsonObject.put("store_id", gb.storeId);
            jsonObject.put("agent_name", gb.agentName);
            jsonObject.put("agent_owner", gb.agentOwner);
            jsonObject.put("agent_tel", gb.agentTel);
            jsonObject.put("supplier_name", gb.supplierName);
            jsonObject.put("supplier_owner", gb.supplierOwner);
            jsonObject.put("supplier_tel", gb.supplierTel);
            jsonObject.put("supplier_sid", gb.supplierSid);
            jsonObject.put("agent_sid", gb.agentSid);
            jsonObject.put("supplier_state", gb.supplierState);
            jsonObject.put("supplier_price", gb.getSupplierPrice());
            jsonObject.put("goods_barcode", gb.barcode);
            jsonObject.put("state", gb.state);
            jsonObject.put("print_ids", gb.printIds);
            jsonObject.put("goods_units_name", gb.goodsUnitsName);
            jsonObject.put("goods_units_id", gb.goodsUnitsId);
            jsonObject.put("cart_goods_id", gb.cartGoodsId);
            jsonObject.put("units_id", gb.unitsId);
            jsonObject.put("translated", gb.translatedText);
            jsonObject.put("goods_unit", gb.goodsUnit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Same fields as toCartJson minus spec_open and goods_unit; goods_price is written in every
     * branch.
     */
    public JSONObject toDetailJson(GoodsBean2 gb) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goods_id", gb.goodsId);
            if (gb.specOpen == 1 || !StringUtils2.isEmptyOrNull(gb.getSpecName())) {
                if (gb.specOpen == 1) {
                    jsonObject.put("goods_price", gb.price);
                    jsonObject.put("spec_group", gb.specGroup);
                } else {
                    jsonObject.put("goods_price", gb.price);
                    jsonObject.put("specid", gb.specId);
                }
                jsonObject.put("spec_name", gb.getSpecName());
            } else {
                jsonObject.put("goods_price", gb.price);
            }
            jsonObject.put("goods_name", gb.goodsName);
            jsonObject.put("gou_num", Double.valueOf(CommonUtil.formatThreeDecimals(gb.gouNum)));
            JSONArray imgArray = gb.getFigureJsonArray();
            jsonObject.put("goods_figure", imgArray);
            jsonObject.put("gc_id", gb.categoryId);
            jsonObject.put("onshelf_time", gb.onShelfTime);
            jsonObject.put("sort", gb.sortOrder);
            jsonObject.put("top", gb.top);
            jsonObject.put("goods_barcode", gb.barcode);
            jsonObject.put("goods_audio", gb.audioUrl);
            jsonObject.put("goods_desc", gb.goodsDesc);
            jsonObject.put("goods_link", gb.link);
            jsonObject.put("goods_qrcode", gb.qrcode);
            jsonObject.put("goods_serve", gb.serve);
            jsonObject.put("goods_storage", gb.storage);
            jsonObject.put("goods_pv", gb.getGoodsPv());
            jsonObject.put("store_id", gb.storeId);
            jsonObject.put("agent_name", gb.agentName);
            jsonObject.put("agent_owner", gb.agentOwner);
            jsonObject.put("agent_tel", gb.agentTel);
            jsonObject.put("supplier_name", gb.supplierName);
            jsonObject.put("supplier_owner", gb.supplierOwner);
            jsonObject.put("supplier_tel", gb.supplierTel);
            jsonObject.put("supplier_sid", gb.supplierSid);
            jsonObject.put("agent_sid", gb.agentSid);
            jsonObject.put("supplier_state", gb.supplierState);
            jsonObject.put("supplier_price", gb.getSupplierPrice());
            jsonObject.put("goods_barcode", gb.barcode);
            jsonObject.put("state", gb.state);
            jsonObject.put("print_ids", gb.printIds);
            jsonObject.put("goods_units_name", gb.goodsUnitsName);
            jsonObject.put("goods_units_id", gb.goodsUnitsId);
            jsonObject.put("cart_goods_id", gb.cartGoodsId);
            jsonObject.put("units_id", gb.unitsId);
            jsonObject.put("translated", gb.translatedText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Compact JSON of this goods: identity, price and spec keys, raw quantity, stock, pv, owners,
     * supplier state and price, state, and unit and cart ids. It leaves out images, store and
     * supplier ids, and agent and supplier names.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goods_id", this.goodsId);
            if (this.specOpen == 1 || !StringUtils2.isEmptyOrNull(this.getSpecName())) {
                if (this.specOpen == 1) {
                    jsonObject.put("goods_price", this.price);
                    jsonObject.put("spec_group", this.specGroup);
                } else {
                    jsonObject.put("goods_price", this.price);
                    jsonObject.put("specid", this.specId);
                }
                jsonObject.put("spec_name", this.getSpecName());
            } else {
                jsonObject.put("goods_price", this.price);
            }
            jsonObject.put("goods_name", this.goodsName);
            jsonObject.put("gou_num", this.gouNum);
            jsonObject.put("goods_desc", this.goodsDesc);
            jsonObject.put("goods_storage", this.storage);
            jsonObject.put("goods_pv", this.getGoodsPv());
            jsonObject.put("agent_owner", this.agentOwner);

            jsonObject.put("supplier_owner", this.supplierOwner);
            jsonObject.put("supplier_state", this.supplierState);
            jsonObject.put("supplier_price", this.getSupplierPrice());
            jsonObject.put("state", this.state);
            jsonObject.put("print_ids", this.printIds);
            jsonObject.put("goods_units_name", this.goodsUnitsName);
            jsonObject.put("goods_units_id", this.goodsUnitsId);
            jsonObject.put("cart_goods_id", this.cartGoodsId);
            jsonObject.put("units_id", this.unitsId);
            jsonObject.put("translated", this.translatedText);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Parses figureJson only, ignoring goodsImage; returns an empty list on a parse error.
     * parseFigureUrls also replaces imageTexts.
     */
    public List<String> getFigureUrls() {
        List<String> list = new ArrayList<String>();
        try {
            list = this.parseFigureUrls();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reparses from goodsImage whenever the list is empty. No placeholder is added, so goods
     * without goodsImage give an empty list.
     */
    public List<String> getDetailUrls() {
        if (this.detailUrls.size() == 0 || this.detailUrls == null) {
            try {
                this.parseDetailUrls();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return this.detailUrls;
    }

    /**
     * Reads only goodsImage: unlike parseImageUrls it does not fall back to figureJson, and it
     * ignores texts. An empty goodsImage returns a new empty list without touching detailUrls.
     */
    public List<String> parseDetailUrls() throws JSONException {
        if (this.goodsImage != null && !StringUtils2.isEmptyOrNull(this.goodsImage)) {
            JSONArray jsonArr = new JSONArray(this.goodsImage);
            int count = jsonArr.length();
            this.detailUrls = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                JSONObject jSObj = jsonArr.getJSONObject(i);
                this.detailUrls.add(jSObj.getString("url"));
            }

            return this.detailUrls;
        } else {
            return new ArrayList<String>();
        }
    }


    /**
     * Builds a new url list from figureJson. As a side effect it replaces imageTexts with the
     * matching texts, using " " for missing ones.
     */
    public List<String> parseFigureUrls() throws JSONException {
        if (this.figureJson == null || StringUtils2.isEmptyOrNull(this.figureJson)) {
            return new ArrayList<>();
        }
        List<String> imageList = new ArrayList<String>();
        this.imageTexts = new ArrayList<String>();
        JSONArray jsonArr = new JSONArray(this.figureJson);
        int count = jsonArr.length();

        for (int i = 0; i < count; i++) {
            JSONObject jSObj = jsonArr.getJSONObject(i);
            imageList.add(jSObj.getString("url"));
            if (!jSObj.isNull("text") && jSObj.getString("text").length() > 0) {
                String text = jSObj.getString("text");
                this.imageTexts.add(text);
            } else {
                this.imageTexts.add(" ");
            }

        }

        return imageList;

    }

    public List<String> parseShareFigureUrls() throws JSONException {
        // The literal text "null" counts as empty, alongside null and "".
        if (this.shareFigureJson == null || this.shareFigureJson.equals("") || this.shareFigureJson.equalsIgnoreCase("null")) {
            return new ArrayList<>();
        }
        JSONArray jsonArr = new JSONArray(this.shareFigureJson);
        int count = jsonArr.length();
        List<String> imageList = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            JSONObject jSObj = jsonArr.getJSONObject(i);
            imageList.add(jSObj.getString("url"));
        }
        return imageList;
    }


    /**
     * Prefers imageUrls, writing objects with only a url, so texts are dropped. With no urls it
     * returns the raw goodsImage array, else the figureJson array, and an empty array when both
     * are empty or the JSON does not parse.
     */
    public JSONArray getFigureJsonArray() {
        JSONArray imgArray = new JSONArray();
        // 如果有imageUrls数据就用，如果没有imageUrls数据且有figureJson数据就新建一个，如果两者无数据就返回空数组
        if (this.imageUrls.size() == 0 || this.imageUrls == null) {
            if (StringUtils2.isEmptyOrNull(this.figureJson) && StringUtils2.isEmptyOrNull(this.goodsImage)) {
                return imgArray;
            } else {
                try {
                    if (!StringUtils2.isEmptyOrNull(this.goodsImage)) {
                        imgArray = new JSONArray(this.goodsImage);
                    } else {
                        imgArray = new JSONArray(this.figureJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return imgArray;
            }
        } else {
            for (int i = 0; i < this.imageUrls.size(); i++) {
                JSONObject imgObj = new JSONObject();
                try {
                    imgObj.put("url", this.imageUrls.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                imgArray.put(imgObj);
            }
            return imgArray;
        }

    }

    /**
     * categoryId holds pipe-separated ids, and this returns the last one: "3|17|42" gives "42".
     * Supplier goods map it to the current store's id through ClassDao.getMyIdByOtherId. Returns
     * "-1" when categoryId is empty.
     */
    public String getCategoryShortName() {

        if (!StringUtils2.isEmptyOrNull(this.categoryId)) {
            String[] pp = this.categoryId.split("\\|");
            if (this.supplierSid > 0) {
                return ClassDao.getInstance().getMyIdByOtherId(String.valueOf(AccountManager2.getInstance().getStoreId()), pp[pp.length - 1]);
            } else {
                return pp[pp.length - 1];
            }
        }
        return "-1";
    }

    /**
     * First id of categoryId, "3" for "3|17|42", mapped the same way as in getCategoryShortName
     * for supplier goods; "-1" when empty.
     */
    public String getCategoryName() {

        if (!StringUtils2.isEmptyOrNull(this.categoryId)) {
            String[] pp = this.categoryId.split("\\|");
            if (this.supplierSid > 0) {
                return ClassDao.getInstance().getMyIdByOtherId(String.valueOf(AccountManager2.getInstance().getStoreId()), pp[0]);
            } else {
                return pp[0];
            }

        }
        return "-1";
    }

    /**
     * customTitle when set, otherwise the first image url from getImageUrls, which is "" when the
     * goods has no images.
     */
    public String getCustomTitle() {

        if (!StringUtils2.isEmptyOrNull(this.customTitle)) {
            return this.customTitle;
        }

        if (this.getImageUrls().size() > 0) {
            return this.getImageUrls().get(0);
        } else {
            return "";
        }
    }


    /**
     * Quantity as text via StringUtils2.formatFloatThreePlaces.
     */
    public String getGouNumText() {
        return StringUtils2.formatFloatThreePlaces(this.gouNum);
    }

    /**
     * Formats an amount with a size suffix chosen by the app locale, after the account-wide hide
     * check. It needs StoreBroadcaster's context for the configuration and the string resources.
     */
    public static String formatMoney(double value) {

        if (AccountManager2.getInstance().getPriceIsHide() == 1) {
            return AccountManager2.getInstance().getPriceHideDesc();
        } else {
            double md = Math.pow(10, 9);
            Configuration cfg = StoreBroadcaster.getInstance().getContext().getResources().getConfiguration();
            String lang = cfg.locale.toString();

            // For locales whose name contains "en", amounts below 1000 are shown as they are.
            // Larger ones are divided by 1000 with K, by 1000000 with M, or by 1000000000 with B.
            // For example, 1500 becomes 1.5, formatted as "1.50" and trimmed, followed by K.
            if (lang.contains("en")) {
                if (value < 1000) {
                    return "" + CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value));

                } else if (value >= 1000 && value < 1000000) {
                    return CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value / 1000)) + "K";
                } else if (value >= 1000000 && value < 1000000000) {
                    return CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value / 1000000)) + "M";
                } else {
                    return CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value / 1000000000)) + "B";
                }

            } else {
                // Otherwise, amounts above 10^9 are divided by 10^9 and followed by R.string.yi.
                // Exactly 10^9 is not above it, so it takes the R.string.wan branch as 100000.
                if (value > md) {
                    // 大于十亿
                    return CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value / md)) + StoreBroadcaster.getInstance().getContext().getString(R.string.yi);
                }
                else {
                    // Below 10000 the amount is shown as it is; from 10000 up it is divided by
                    // 10000 and followed by R.string.wan, so 25000 gives 2.5, formatted and then
                    // trimmed.
                    if (value < 10000) {
                        return "" + CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value));

                    } else {
                        return CommonUtil.trimTrailingZeros(new DecimalFormat("0.00").format(value / 10000)) + StoreBroadcaster.getInstance().getContext().getString(R.string.wan);

                    }

                }
            }
        }
    }
}
