/*
 * Parses the brand answer, turning the "brandList" array into BrandBean items; a missing array
 * gives an empty list.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

public class AllBrandModel extends BaseObject {

    public List<BrandBean> brandList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        brandList = new JsonHelper<BrandBean>().parseJSONArray(dataObj.optJSONArray("brandList"), new BrandBean());
    }
}
