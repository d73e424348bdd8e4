/*
 * Holds one sign-in record built from a JSON object. storeId and memberId default to 1 and
 * signScore to 5, and these defaults remain whenever their keys are absent.
 */
package app.bean;

import org.json.JSONObject;

public class SignInBean {

    /**
     * A fixed tag string; neither constructor sets it.
     */
    public String typeName = "SignBean";

    public int signId = 0;

    public int storeId = 1;

    public int memberId = 1;

    public String memberName = "";

    /**
     * 签到类型
     */
    public int signType = 0;

    /**
     * 签到分数
     */
    public int signScore = 5;

    /**
     * 签到时间
     */
    public int signTime = 0;

    public int signDay = 0;

    public SignInBean(){
    }

    public SignInBean(JSONObject jsonObject){

        // Unlike the other beans, the catch below takes any Exception, so a null jsonObject is
        // printed and every field keeps its default. A failure partway leaves earlier fields
        // parsed and later ones at their defaults.
        try {

            if (!jsonObject.isNull("sign_id")){

                signId = jsonObject.getInt("sign_id");
            }

            if (!jsonObject.isNull("store_id")){

                storeId = jsonObject.getInt("store_id");
            }

            if (!jsonObject.isNull("member_id")){

                memberId = jsonObject.getInt("member_id");
            }

            if (!jsonObject.isNull("member_name")){

                memberName = jsonObject.getString("member_name");
            }

            if (!jsonObject.isNull("sign_type")){

                signType = jsonObject.getInt("sign_type");
            }

            if (!jsonObject.isNull("sign_score")){

                signScore = jsonObject.getInt("sign_score");
            }

            if (!jsonObject.isNull("sign_time")){

                signTime = jsonObject.getInt("sign_time");
            }

            if (!jsonObject.isNull("sign_day")){

                signDay = jsonObject.getInt("sign_day");
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }
}
