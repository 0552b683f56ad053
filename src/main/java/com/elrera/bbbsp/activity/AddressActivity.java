/*
 * Lists the user's addresses and reloads them after an add or edit returns. initView reads userId
 * and token from the "userInfo" preferences and fetches only when both are non-empty;
 * getAddressList fills addressList and either creates the adapter or refreshes it;
 * onActivityResult refetches on RESULT_OK. The static IS_HAS_DEFAULT_ADDRESS lets
 * AddAddressActivity know a non-empty list has been seen.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AddressBean;
import com.elrera.bbbsp.Response.AddressListModel;
import com.elrera.bbbsp.adapter.AddressListAdapter;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: AddressActivity
 * @Description: 收货地址页面
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private List<AddressBean> addressList;
    private MyListView mAddressList;
    private SharedPreferences info;
    private String token;
    private String userId;
    private TextView mToAddAddressBtn;
    /**
     * Static, so it outlives this activity; set true whenever a fetched list is non-empty,
     * whichever entry is default, and not reset to false in this class.
     */
    public static boolean IS_HAS_DEFAULT_ADDRESS = false;

    public static final int TO_ADD_ADDRESS = 1;
    /**
     * Request codes checked in onActivityResult; TO_ADD_ADDRESS is the one the add button uses
     * here.
     */
    public static final int TO_CHANGE_ADDRESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        initView();
    }

    private void getAddressList() {
        HttpRequest.getAddressList(userId, token, new AddressListModel(), new HttpManager.ResultCallback<AddressListModel>() {
            @Override
            public void onResponse(AddressListModel data) {
                if (data != null) {
                    // An empty result leaves the flag and the shown list as they were.
                    if (data.addressList.size() != 0) {
                        IS_HAS_DEFAULT_ADDRESS = true;
                        // A non-empty addressList means the adapter was already set on the first
                        // load, so it is refreshed in place; otherwise the adapter is created now
                        // around the same list object.
                        if (addressList.size() != 0) {
                            addressList.clear();
                            addressList.addAll(data.addressList);
                            AddressListAdapter addressListAdapter = (AddressListAdapter) mAddressList.getAdapter();
                            addressListAdapter.notifyDataSetChanged();
                        } else {
                            addressList.addAll(data.addressList);
                            mAddressList.setAdapter(new AddressListAdapter(AddressActivity.this, addressList));
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.to_add_address:
                startActivityForResult(new Intent(this, AddAddressActivity.class)
                        .putExtra("action", "create"), TO_ADD_ADDRESS);
                break;
        }
    }

    private void initView() {
        addressList = new ArrayList<>();
        mAddressList = (MyListView) findViewById(R.id.address_list);

        findViewById(R.id.to_add_address).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        info = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        // Skips the fetch when either stored value is empty, leaving the list blank.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            getAddressList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddAddressActivity returns RESULT_OK only after a save gets a response, so cancelled
        // forms do not trigger a reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_ADD_ADDRESS || requestCode == TO_CHANGE_ADDRESS) {
                getAddressList();
            }
        }
    }
}
