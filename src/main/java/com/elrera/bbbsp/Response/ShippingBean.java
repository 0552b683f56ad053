/*
 * Holds one shipping option parsed from JSON; shippingCode comes from the "id" key, and missing
 * keys leave 0 for the ints and an empty string for the texts.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class ShippingBean extends BaseObject {

    public int shippingCode;

    public String shippingDesc;

    public int isDefault;

    public String shippingName;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        shippingCode = dataObj.optInt("id");
        isDefault = dataObj.optInt("isDefault");
        shippingName = dataObj.optString("shippingName");
        shippingDesc = dataObj.optString("shippingDesc");
    }
}
