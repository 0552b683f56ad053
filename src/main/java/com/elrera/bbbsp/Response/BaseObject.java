package com.elrera.bbbsp.Response;

import org.json.JSONObject;

/**
 * Base of every server answer: "code" 0 means success. Subclasses read their own keys in parse.
 */
public class BaseObject {

    public int code;

    public void parse(JSONObject dataObj) {
        code = dataObj.optInt("code");
    }
}
