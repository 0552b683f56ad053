/*
 * One brand with its numeric id and name, read from a JSON object; missing keys give 0 and empty
 * text.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class BrandBean extends BaseObject {

    public int id;

    public String name;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        id = dataObj.optInt("id");
        name = dataObj.optString("name");
    }
}
