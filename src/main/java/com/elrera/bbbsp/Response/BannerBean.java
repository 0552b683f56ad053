package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class BannerBean extends BaseObject {

    public String img;

    /**
     * Page opened on a tap; empty when the banner links nowhere.
     */
    public String link;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        img = dataObj.optString("img");
        link = dataObj.optString("link");
    }
}
