/*
 * One home-page category, id and name, parsed from a JSON object; missing keys yield 0 and empty
 * text.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class CategoriesBean extends BaseObject {

    public int categoryId;

    public String categoryName;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        categoryId = dataObj.optInt("categoryId");
        categoryName = dataObj.optString("categoryName");
    }
}
