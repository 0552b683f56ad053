/*
 * Parses an address-list answer; "addressList" becomes a list of AddressBean, empty when the array
 * is missing.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * The server puts the default address first.
 */
public class AddressListModel extends BaseObject {

    public List<AddressBean> addressList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        addressList = new JsonHelper<AddressBean>().parseJSONArray(dataObj.optJSONArray("addressList"), new AddressBean());
    }
}
