/*
 * Creates or edits a delivery address: the "action" extra picks create or edit mode, the form is
 * filled from extras when editing, and Commit posts every field through HttpRequest.updateAddress.
 * The region is chosen in three rounds that share areaType, parentId and the three district lists:
 * getArea fetches the children of parentId, showBottom offers them in a bottom picker, and
 * Complete stores the choice, advances areaType and fetches the next level. Cancel restores the
 * region held at start. On success the activity returns RESULT_OK so the caller can reload.
 */
package com.elrera.bbbsp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.Response.GaoDeDistrictBean;
import com.elrera.bbbsp.Response.GaoDeDistrictListModel;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: AddAddressActivity
 * @Description: 添加/修改收货地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    //  标记当前选择地址的类型（省市区）
    private int areaType = 0;

    /**
     * Parent code for the next getArea call; "100000" is the value used for the top level, and
     * each Complete replaces it with the chosen district's adcode.
     */
    private String parentId = "100000";
    /**
     * Overwritten in initView by the "action" extra; only "create" is tested, any other value
     * means edit mode.
     */
    private String action = "create";

    private TextView mTitleTv;
    private SharedPreferences info;
    private TextView mAreaTv;
    private TextView mNameTv;
    private String name;
    private TextView mPhoneTv;
    private String mobile;
    private TextView mAddressContentTv;

    /**
     * Sent as "1" or "0"; taken from the switch at commit time.
     */
    private String isDedault = "1";
    private TextView mCommitBtn;
    private Switch mSwitch;
    private String token;
    private String userId;
    /**
     * Region label shown in mAreaTv, built by concatenating the picked names, e.g. province "A"
     * then city "B" then area "C" gives "ABC".
     */
    private String areaText = "";

    /**
     * Filled by getArea for the level in areaType, so index i of the shown picker maps to entry i
     * of the matching list.
     */
    private List<GaoDeDistrictBean> provinceList;
    private List<GaoDeDistrictBean> cityList;
    private List<GaoDeDistrictBean> areaList;
    private String provinceId;
    private String cityId;
    private String areaId;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String addressId;
    private String address;
    /**
     * Region captured in initView in edit mode so Cancel can put it back; left null in create
     * mode.
     */
    private String preProvinceId;
    private String preProvinceName;
    private String preCityId;
    private String preCityName;
    private String preAreaId;
    private String preAreaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.choose_area:
                // Restarts the region chain at the province level, whatever round was reached
                // before.
                areaType = 0;
                parentId = "100000";
                getArea();
                break;
            case R.id.commit_btn:
                checkInputAndPost();
                break;
        }
    }

    /**
     * Validates in two steps: name, phone and street text must be non-empty, then all three region
     * names; only then does updateAddress run. userId and token are reread from preferences on
     * each attempt.
     */
    private void checkInputAndPost() {
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        if (mSwitch.isChecked()) {
            isDedault = "1";
        } else {
            isDedault = "0";
        }

        if (TextUtils.isEmpty(mNameTv.getText()) || TextUtils.isEmpty(mPhoneTv.getText())
                || TextUtils.isEmpty(mAddressContentTv.getText())) {
            ToastUtil.showShortToast("请填写完整信息");
        } else {
            // Form values are copied into fields here because updateAddress reads them from the
            // fields.
            address = mAddressContentTv.getText().toString();
            name = mNameTv.getText().toString();
            mobile = mPhoneTv.getText().toString();
            // The region prompt blocks the commit unless all three region names are chosen.
            if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(areaName)) {
                ToastUtil.showShortToast("请选择行政区域");
            } else {
                updateAddress();
            }
        }
    }

    /**
     * 收货地址
     */
    private void updateAddress() {
        // addressId is empty in create mode and the edited entry's id otherwise. On a response the
        // activity finishes with RESULT_OK; onFinish does nothing.
        HttpRequest.updateAddress(action, userId, token, addressId, name, mobile, address,
                provinceId, provinceName, cityId, cityName, areaId, areaName, isDedault,
                new BaseObject(), new HttpManager.ResultCallback<BaseObject>() {
                    @Override
                    public void onResponse(BaseObject data) {
                        setResult(RESULT_OK);

                        finish();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }


    /**
     * Fetches the districts under parentId and shows them in a picker for the level named by
     * areaType: 0 province, 1 city, 2 area. A null response shows nothing.
     */
    private void getArea() {
        HttpRequest.getArea(parentId, new GaoDeDistrictListModel(), new HttpManager.ResultCallback<GaoDeDistrictListModel>() {
            @Override
            public void onResponse(GaoDeDistrictListModel data) {
                if (data != null) {
                    // All three lists are emptied on every response, so only the list for the
                    // current level holds data; Complete reads it before the next fetch replaces
                    // it.
                    if (provinceList.size() != 0) {
                        provinceList.clear();
                    }
                    if (cityList.size() != 0) {
                        cityList.clear();
                    }
                    if (areaList.size() != 0) {
                        areaList.clear();
                    }
                    switch (areaType) {
                        case 0:
                            for (int i = 0; i < data.districtList.size(); i++) {
                                // Two adcodes are left out of the province list, and names are
                                // built from the filtered list, so picker indexes and list indexes
                                // still line up one to one.
                                if (!data.districtList.get(i).adcode.equals("820000") && !data.districtList.get(i).adcode.equals("710000")) {
                                    provinceList.add(data.districtList.get(i));
                                }
                            }
                            String[] value = new String[provinceList.size()];
                            for (int i = 0; i < provinceList.size(); i++) {
                                value[i] = provinceList.get(i).name;
                            }
                            showBottom(value);
                            break;
                        case 1:
                            cityList.addAll(data.districtList);
                            String[] value1 = new String[cityList.size()];
                            for (int i = 0; i < cityList.size(); i++) {
                                value1[i] = cityList.get(i).name;
                            }
                            showBottom(value1);
                            break;
                        case 2:
                            areaList.addAll(data.districtList);
                            String[] value2 = new String[areaList.size()];
                            for (int i = 0; i < areaList.size(); i++) {
                                value2[i] = areaList.get(i).name;
                            }
                            showBottom(value2);
                            break;
                    }

                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Shows value in a full-width bottom dialog with a picker starting at index 0; Cancel and
     * Complete are the only buttons that change the selection state.
     */
    private void showBottom(final String[] value) {
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_address_piker, null);
        bottomDialog.setContentView(contentView);
        // The back key can still close the dialog, which skips the Cancel handler below and keeps
        // whatever names earlier rounds set.
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        TextView mCompleteBtn = (TextView) contentView.findViewById(R.id.complete);
        final NumberPickerView pickerView = (NumberPickerView) contentView.findViewById(R.id.picker);

        pickerView.setDisplayedValues(value);
        pickerView.setMinValue(0);
        // Indexes run from 0 to value.length - 1, matching the array positions Complete uses.
        pickerView.setMaxValue(value.length - 1);
        pickerView.setValue(0);
        bottomDialog.show();
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // In create mode Cancel wipes the region back to the "请选择" prompt; in edit mode it
                // restores the pre* values captured in initView, so a half-finished new choice is
                // dropped either way.
                if (action.equals("create")) {
                    provinceId = "";
                    cityId = "";
                    areaId = "";
                    provinceName = "";
                    cityName = "";
                    areaName = "";
                    areaText = "请选择";
                } else {
                    provinceId = preProvinceId;
                    cityId = preCityId;
                    areaId = preAreaId;
                    provinceName = preProvinceName;
                    cityName = preCityName;
                    areaName = preAreaName;
                    areaText = provinceName + cityName + areaName;
                }
                mAreaTv.setText(areaText);
                areaType = 0;
                parentId = "100000";
            }
        });
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index selects both the shown name in value and the list entry at the same
                // position, whose adcode becomes parentId for the next fetch.
                int index = pickerView.getValue();
                switch (areaType) {
                    case 0:
                        areaText = value[index];
                        mAreaTv.setText(areaText);
                        // Example: picking index 2 here stores value[2] as provinceName, sets
                        // parentId and provinceId to provinceList.get(2).adcode and fetches that
                        // province's cities for round 1.
                        areaType = 1;
                        provinceName = value[index];
                        // A new province drops the city and area below it until they are picked
                        // again.
                        cityName = "";
                        areaName = "";
                        parentId = provinceList.get(index).adcode;
                        provinceId = parentId;
                        getArea();
                        break;
                    case 1:
                        // The city name is appended to the province label; clearing areaName keeps
                        // the commit check failing until an area is picked.
                        areaText = areaText + value[index];
                        mAreaTv.setText(areaText);
                        areaType = 2;
                        cityName = value[index];
                        areaName = "";
                        parentId = cityList.get(index).adcode;
                        cityId = parentId;
                        getArea();
                        break;
                    // Last round: no fetch follows and areaType stays 2, so a fresh choose_area
                    // click is needed to start over.
                    case 2:
                        areaText = areaText + value[index];
                        mAreaTv.setText(areaText);
                        areaName = value[index];
                        parentId = areaList.get(index).adcode;
                        areaId = parentId;
                        break;
                }
                // The next picker opens only when getArea's response arrives, after this dismiss.
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Binds views and listeners, then sets up the mode from the "action" extra; it must run before
     * any click because onClick and getArea use info and the three lists created here.
     */
    private void initView() {
        info = getSharedPreferences("userInfo", MODE_PRIVATE);
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        areaList = new ArrayList<>();
        mTitleTv = (TextView) findViewById(R.id.title);
        mAreaTv = (TextView) findViewById(R.id.area_text);
        mNameTv = (TextView) findViewById(R.id.user_name);
        mPhoneTv = (TextView) findViewById(R.id.user_phone);
        mAddressContentTv = (TextView) findViewById(R.id.address_content);
        mCommitBtn = (TextView) findViewById(R.id.commit_btn);
        mSwitch = (Switch) findViewById(R.id.default_switch);

        mCommitBtn.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.choose_area).setOnClickListener(this);

        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        // action is read without a null check, so the extra is required; create mode sends an
        // empty addressId.
        if (action.equals("create")) {
            addressId = "";
            mTitleTv.setText("添加收货地址");
            mAreaTv.setText("请选择");
        } else {
            mTitleTv.setText("修改收货地址");
            addressId = intent.getStringExtra("addressId");
            name = intent.getStringExtra("name");
            mobile = intent.getStringExtra("mobile");
            isDedault = intent.getStringExtra("isDefault");
            provinceId = intent.getStringExtra("provinceId");
            provinceName = intent.getStringExtra("provinceName");
            cityId = intent.getStringExtra("cityId");
            cityName = intent.getStringExtra("cityName");
            areaId = intent.getStringExtra("areaId");
            areaName = intent.getStringExtra("areaName");
            address = intent.getStringExtra("address");

            mNameTv.setText(name);
            mPhoneTv.setText(mobile);
            // The label joins the three names with no separator, the same way Complete builds
            // areaText.
            mAreaTv.setText(provinceName + cityName + areaName);
            mAddressContentTv.setText(address);

            // Copies kept for the Cancel button in showBottom.
            preProvinceId = provinceId;
            preProvinceName = provinceName;
            preCityId = cityId;
            preCityName = cityName;
            preAreaId = areaId;
            preAreaName = areaName;

            if (isDedault.equals("1")) {
                mSwitch.setChecked(true);
            } else {
                mSwitch.setChecked(false);
            }
        }
        // While AddressActivity has not seen a non-empty address list, the switch is forced on and
        // locked, so this address is saved as default.
        if (!AddressActivity.IS_HAS_DEFAULT_ADDRESS) {
            mSwitch.setChecked(true);
            mSwitch.setClickable(false);
        }
    }
}
