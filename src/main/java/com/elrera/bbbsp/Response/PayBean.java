/*
 * One payment choice offered with a new order: its type number, display name and isDefault flag,
 * read with 0 or empty-text defaults.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class PayBean extends BaseObject {

    /**
     * 1 Alipay, 2 WeChat.
     */
    public int payType;

    public String payName;

    public int isDefault;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        payType = dataObj.optInt("payType");
        payName = dataObj.optString("payName");
        isDefault = dataObj.optInt("isDefault");
    }
}
