/*
 * Parses an order list answer, turning "orderList" into OrderBean items; an absent array gives an
 * empty list.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

public class OrderListModel extends BaseObject {

    public List<OrderBean> orderList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        orderList = new JsonHelper<OrderBean>().parseJSONArray(dataObj.optJSONArray("orderList"), new OrderBean());
    }
}
