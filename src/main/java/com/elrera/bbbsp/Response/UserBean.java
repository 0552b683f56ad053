/*
 * Parses a user record from JSON, mostly by direct key copies, with two renamed keys and a quality
 * suffix added to the avatar URL.
 */
package com.elrera.bbbsp.Response;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrera.bbbsp.MyApplication;

import org.json.JSONObject;

public class UserBean extends BaseObject {

    /**
     * userId : 用户登录ID
     * token : token
     */
    public int userId;

    public int level;

    public String levelText;

    public String nickName;

    public String token;

    public String headPic;

    public String phone;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);

        userId = dataObj.optInt("userId");
        level = dataObj.optInt("level");
        levelText = dataObj.optString("levelText");
        // The JSON key is lowercase "nickname".
        nickName = dataObj.optString("nickname");
        token = dataObj.optString("token");
        headPic = dataObj.optString("headPic");
        // Same rule as the product images: the "isCheck" flag in the "system" preferences, true by
        // default, picks the quality 60 suffix, otherwise quality 90.
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("system", Context.MODE_PRIVATE);
        boolean iSCheck = preferences.getBoolean("isCheck", true);
        if (iSCheck) {
            headPic += "?x-oss-process=image/auto-orient,1/quality,q_60/format,webp";
        } else
            headPic += "?x-oss-process=image/auto-orient,1/quality,q_90/format,webp";
        // The phone number comes from the "mobile" key.
        phone = dataObj.optString("mobile");
    }
}
