/*
 * Parses a district lookup answer, building GaoDeDistrictBean items from the "districts" array; no
 * array means an empty list.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * The sub-districts of the looked-up adcode.
 */
public class GaoDeDistrictListModel extends BaseObject {

    public List<GaoDeDistrictBean> districtList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        districtList = new JsonHelper<GaoDeDistrictBean>().parseJSONArray(dataObj.optJSONArray("districts"), new GaoDeDistrictBean());
    }
}
