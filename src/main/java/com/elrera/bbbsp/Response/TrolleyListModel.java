/*
 * Parses a response the same way as ProductListModel: the "goodsList" array goes to JsonHelper
 * with a fresh ProductBean, and the returned list is stored in trolleyList.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrolleyListModel extends BaseObject {

    public List<ProductBean> trolleyList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        JSONArray trolleyArray = dataObj.optJSONArray("goodsList");
        JsonHelper<ProductBean> productHelp = new JsonHelper<>();
        ProductBean productBean = new ProductBean();
        trolleyList = productHelp.parseJSONArray(trolleyArray, productBean);
    }
}
