/*
 * Parses the answer that creates an order: the order id plus three lists that JsonHelper builds
 * from the "goodsList", "payList" and "shippingList" arrays.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * A new unpaid order with its goods and the payment and shipping choices.
 */
public class CreateOrderModel extends BaseObject {

    public int orderId;

    public List<ProductBean> productList;

    public List<PayBean> payList;

    public List<ShippingBean> shippingList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        orderId = dataObj.optInt("orderId");
        // The goods arrive under "goodsList" but are stored as productList; a missing array leaves
        // an empty list.
        productList = new JsonHelper<ProductBean>().parseJSONArray(dataObj.optJSONArray("goodsList"), new ProductBean());
        payList = new JsonHelper<PayBean>().parseJSONArray(dataObj.optJSONArray("payList"), new PayBean());
        shippingList = new JsonHelper<ShippingBean>().parseJSONArray(dataObj.optJSONArray("shippingList"), new ShippingBean());
    }
}
