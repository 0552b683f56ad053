package com.elrera.bbbsp.Response;

import org.json.JSONObject;

/**
 * Payment parameters of the chosen type: the Alipay order string or the WeChat pay fields.
 */
public class ConfirmOrderModel extends BaseObject {

    public String aliInfo;

    public WeichatInfoBean weichatInfo;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        aliInfo = dataObj.optString("aliInfo");
        weichatInfo = new WeichatInfoBean();
        JSONObject weichatObj = dataObj.optJSONObject("weichatInfo");
        weichatInfo.parse(weichatObj != null ? weichatObj : new JSONObject());
    }
}
