/*
 * Holds one shipping address read from a server JSON object. parse fills each field with optInt or
 * optString, so missing keys become 0 or an empty string.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class AddressBean extends BaseObject {

    /**
     * 0 when the server sends no addressId.
     */
    public int addressId;

    public String name;

    public String mobile;

    public String provinceId;

    public String provinceName;

    public String cityId;

    public String cityName;

    public String areaId;

    public String areaName;

    /**
     * Street part only; the region names are shown in front of it.
     */
    public String address;

    public int isDefault;

    @Override
    public void parse(JSONObject dataObj) {
        // Reads the shared "code" key before this class's own keys.
        super.parse(dataObj);
        addressId = dataObj.optInt("addressId");
        name = dataObj.optString("name");
        mobile = dataObj.optString("mobile");
        provinceId = dataObj.optString("provinceId");
        provinceName = dataObj.optString("provinceName");
        cityId = dataObj.optString("cityId");
        cityName = dataObj.optString("cityName");
        areaId = dataObj.optString("areaId");
        areaName = dataObj.optString("areaName");
        address = dataObj.optString("address");
        isDefault = dataObj.optInt("isDefault");
    }
}
