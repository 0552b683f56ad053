package com.elrera.bbbsp.Response;

import org.json.JSONObject;

/**
 * WeChat pay parameters for a PayReq. prepayid stays null when the server sent none.
 */
public class WeichatInfoBean extends BaseObject {

    public String partnerid;

    public String prepayid;

    public String noncestr;

    public String timestamp;

    public String sign;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        partnerid = dataObj.optString("partnerid", null);
        prepayid = dataObj.optString("prepayid", null);
        noncestr = dataObj.optString("noncestr", null);
        timestamp = dataObj.optString("timestamp", null);
        sign = dataObj.optString("sign", null);
    }
}
