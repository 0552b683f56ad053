/*
 * One district from the "districts" array, with its adcode and name as text, empty when absent.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class GaoDeDistrictBean extends BaseObject {

    public String adcode;

    public String name;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        adcode = dataObj.optString("adcode");
        name = dataObj.optString("name");
    }
}
