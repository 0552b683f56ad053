/*
 * Lets the user pick an address from the server's list and returns the choice to the caller.
 * initView reads the user id and token from the "userInfo" preferences and loads the list. Tapping
 * a row returns its id, name, phone and a joined address string with RESULT_OK. The manage button
 * opens AddressActivity for a result, and the list reloads when it returns. Back returns -100 if
 * the last load had no addresses, and otherwise returns RESULT_CANCELED.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AddressBean;
import com.elrera.bbbsp.Response.AddressListModel;
import com.elrera.bbbsp.adapter.ChooseAddressListAdapter;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener {
    private MyListView mAddressList;
    private List<AddressBean> addressList;
    private int addressId;
    private String userId;
    private SharedPreferences info;
    private String token;
    /**
     * Request code for AddressActivity; onActivityResult reloads the list whatever result code
     * comes back with it.
     */
    private static int TO_MANAGER_ADDRESS = 2;
    /**
     * Set true only by a response containing at least one address; the back button reads it to
     * pick its result code.
     */
    private boolean haveData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_choose_address);
        initView();
        mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addressList, the same list the current adapter was built from.
                addressId = addressList.get(position).addressId;
                Intent intent = new Intent();
                intent.putExtra("addressId", addressId);
                intent.putExtra("name", addressList.get(position).name);
                intent.putExtra("phone", addressList.get(position).mobile);
                // The four parts are joined with no separator; for example "A" + "B" + "C" + "D"
                // gives "ABCD".
                intent.putExtra("address", addressList.get(position).provinceName + addressList.get(position).cityName + addressList.get(position).areaName + addressList.get(position).address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // -100 is a result code of this screen's own that tells the caller no address
                // exists, as distinct from an ordinary cancel.
                if(!haveData){
                    setResult(-100);
                }else{
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.manager:
                startActivityForResult(new Intent(this, AddressActivity.class),TO_MANAGER_ADDRESS);
                break;
            default:
                break;
        }
    }

    private void getAddressList(){
        HttpRequest.getAddressList(userId, token, new AddressListModel(), new HttpManager.ResultCallback<AddressListModel>() {
            @Override
            public void onResponse(AddressListModel data) {
                // A null response leaves the list and the flags as they were.
                if(data!=null){
                    if(data.addressList.size() > 0){
                        haveData = true;
                        // Clearing before addAll makes a reload replace the earlier items rather
                        // than append to them; a new adapter is then set on each load.
                        if(addressList.size()>0){
                            addressList.clear();
                        }
                        addressList.addAll(data.addressList);
                        mAddressList.setAdapter(new ChooseAddressListAdapter(ChooseAddressActivity.this, addressList));
                    }else{
                        // An empty response resets the flags and clears items from an earlier load.
                        haveData = false;
                        addressId = 0;
                        addressList.clear();
                        mAddressList.setAdapter(new ChooseAddressListAdapter(ChooseAddressActivity.this, addressList));
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading happens even if AddressActivity was cancelled, so any edits made there still
        // appear.
        if(requestCode == TO_MANAGER_ADDRESS){
            getAddressList();
        }
    }

    private void initView() {
        // A missing userId or token is read as an empty string.
        info = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        addressList = new ArrayList<>();
        mAddressList = (MyListView) findViewById(R.id.address_list);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.manager).setOnClickListener(this);
        getAddressList();
    }
}
