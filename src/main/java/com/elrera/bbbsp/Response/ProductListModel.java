/*
 * Parses a response whose "goodsList" array is handed to JsonHelper together with a fresh
 * ProductBean, and the list the helper returns is stored in productList.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListModel extends BaseObject {

    public List<ProductBean> productList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        JSONArray productArray = dataObj.optJSONArray("goodsList");
        JsonHelper<ProductBean> productHelp = new JsonHelper<>();
        ProductBean productBean = new ProductBean();
        productList = productHelp.parseJSONArray(productArray, productBean);
    }
}
