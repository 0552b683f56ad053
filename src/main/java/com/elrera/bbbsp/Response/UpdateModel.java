/*
 * Copies the version fields of an update response straight from same-named JSON keys; absent keys
 * leave versionCode and isForced at 0 and the strings empty, as org.json's opt getters return.
 */
package com.elrera.bbbsp.Response;

import org.json.JSONObject;

public class UpdateModel extends BaseObject {
    public int versionCode;

    public String versionName;

    public int isForced;

    public String description;

    public String apkUrl;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        versionCode = dataObj.optInt("versionCode");
        versionName = dataObj.optString("versionName");
        isForced = dataObj.optInt("isForced");
        description = dataObj.optString("description");
        apkUrl = dataObj.optString("apkUrl");
    }
}
