/*
 * Parses one order; each field comes from a key of the same name, except the goods, which are read
 * from "goodsList". Payment data come in two forms: orderInfo for Alipay and a nested
 * WeichatInfoBean. parse always fills both, so callers can choose by payCode without checking for
 * null.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * One order. orderStatus: 1 unpaid, 2 paid, 3 shipped, 4 received. payCode 1 is Alipay (orderInfo
 * holds its order string), any other value WeChat (weichatInfo). Times are seconds since 1970 as
 * text, empty until reached.
 */
public class OrderBean extends BaseObject {

    public int orderId;

    public String orderSn;

    public int orderStatus;

    public int payCode;

    public String payName;

    public String orderInfo;

    public WeichatInfoBean weichatInfo;

    public List<ProductBean> productList;

    public double goodsTotalPrice;

    /**
     * A boxed Double, but parse always assigns it from optDouble, so after parse it is never null.
     */
    public Double shippingPrice;

    public double orderTotalPrice;

    public String shippingName;

    /**
     * Waybill number of the shipment.
     */
    public String shippingCode;

    public String shippingMobile;

    public String user;

    public String mobile;

    public String address;

    public String addTime;

    public String payTime;

    public String shippingTime;

    public String confirmTime;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        orderId = dataObj.optInt("orderId");
        orderSn = dataObj.optString("orderSn");
        orderStatus = dataObj.optInt("orderStatus");
        payCode = dataObj.optInt("payCode");
        payName = dataObj.optString("payName");
        orderInfo = dataObj.optString("orderInfo");
        // A missing "weichatInfo" object is parsed as an empty one, so weichatInfo is never null
        // and its fields stay null.
        weichatInfo = new WeichatInfoBean();
        JSONObject weichatObj = dataObj.optJSONObject("weichatInfo");
        weichatInfo.parse(weichatObj != null ? weichatObj : new JSONObject());
        productList = new JsonHelper<ProductBean>().parseJSONArray(dataObj.optJSONArray("goodsList"), new ProductBean());
        // Missing or non-numeric prices become NaN rather than 0, because optDouble is called
        // without a fallback.
        goodsTotalPrice = dataObj.optDouble("goodsTotalPrice");
        shippingPrice = dataObj.optDouble("shippingPrice");
        orderTotalPrice = dataObj.optDouble("orderTotalPrice");
        shippingName = dataObj.optString("shippingName");
        shippingCode = dataObj.optString("shippingCode");
        shippingMobile = dataObj.optString("shippingMobile");
        user = dataObj.optString("user");
        mobile = dataObj.optString("mobile");
        address = dataObj.optString("address");
        addTime = dataObj.optString("addTime");
        payTime = dataObj.optString("payTime");
        shippingTime = dataObj.optString("shippingTime");
        confirmTime = dataObj.optString("confirmTime");
    }
}
