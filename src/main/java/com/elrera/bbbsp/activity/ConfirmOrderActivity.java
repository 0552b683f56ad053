/*
 * This activity shows an order-confirmation screen for goods passed in the launching Intent and
 * takes the order through to payment. initView reads the goods and total price from the Intent and
 * the user id and token from the "userInfo" preferences. getAddressList then picks a delivery
 * address, and bindAddress calls createOrder, which loads the product, payment and shipping lists
 * from the server and applies their defaults. The pay button runs checkOrder, which disables the
 * button and calls confirmOrder; that either starts an Alipay task on a background thread or sends
 * a WeChat PayReq. Alipay results come back through mHandler and WeChat results through a local
 * broadcast to weChatReceiver; success opens OrderInfoActivity with orderId, and failure
 * re-enables the button.
 */
package com.elrera.bbbsp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AddressBean;
import com.elrera.bbbsp.Response.AddressListModel;
import com.elrera.bbbsp.Response.ConfirmOrderModel;
import com.elrera.bbbsp.Response.CreateOrderModel;
import com.elrera.bbbsp.Response.PayBean;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.Response.ShippingBean;
import com.elrera.bbbsp.adapter.ConfirmOrderListAdapter;
import com.elrera.bbbsp.alipay.PayResult;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.MainfestUtil;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.view.MyListView;
import com.elrera.bbbsp.view.NoDoubleClickListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener; onClick dispatches on the view ids that initView
 * registers.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mShowAddressLayout, mWuliuDescLayout;
    private TextView mNotShowAddressLayout, mTotalNumTv, mOrderPriceTv, mConfirmOrderBtn;
    private TextView mPayType, mCarryType, mNameTv, mPhoneTv, mAddressTv, mCarryDescTv;
    /**
     * These lists are created empty in initView and refilled by every createOrder response. The
     * dialogs index into them by position, so onClick checks their size before opening a dialog.
     */
    public List<PayBean> payList;
    public List<ShippingBean> shippingList;
    public List<ProductBean> productList;
    /**
     * Holds the products from the Intent extra "goodsList" and is sent unchanged to createOrder;
     * when it is empty, bindAddress shows an error toast instead of creating the order.
     */
    private List<ProductBean> goodsIdList;
    /**
     * payType and carryType start at 1 and are overwritten by defaultPay, defaultCarry and the
     * dialogs. orderId stays 0 until a createOrder response sets it; confirmOrder and both success
     * paths then send it on.
     */
    private int payType = 1, carryType = 1, orderId;//生成订单使用
    /**
     * ipAddress is read again on every pay tap, and checkOrder refuses to continue while it is
     * empty.
     */
    private String payName, carryName, ipAddress;
    private SharedPreferences info;
    private String userId, token;
    private MyListView mConfirmList;
    /**
     * A single AddressBean created in initView. An addressId of 0 means no address is chosen;
     * checkOrder and bindAddress both test for that value.
     */
    private AddressBean addressInfo;
    /**
     * The address row and the write button in the address dialog both use this request code, so
     * onActivityResult handles both of them the same way.
     */
    private static int CHANGE_ORDER_ADDRESS = 1;
    /**
     * The msg.what tag that the Alipay thread uses when it posts its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Read from the Intent extra with a default of 0.0. createOrder sends it as String.valueOf,
     * and confirmOrder sends it through BigDecimal of its toString, so a value of 12.5 goes out as
     * "12.5" both times.
     */
    private Double totalPrice;
    /**
     * Key of the int extra that weChatReceiver reads the payment result code from.
     */
    public static final String KEY_WECHAT_PAY_RESULT = "wechat_pay_result";
    /**
     * Action name of the local broadcast that weChatReceiver is registered for in onCreate.
     */
    public static final String KEY_BROADCAST_ON_WECHAT_PAY_RESULT = "key_on_wechat_pay_result";

    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread and may touch views after the Alipay thread posts to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG messages are handled; any other what value is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2, which is why the cast is
                    // unchecked.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //生成订单成功，跳转查看订单详情页
                        startActivity(new Intent(ConfirmOrderActivity.this, OrderInfoActivity.class).putExtra("orderId", orderId));
                        // Finishing here removes the confirmation screen, so going back from the
                        // order details does not return to an order that is already paid.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        ToastUtil.showShortToast("支付失败");
                        // checkOrder disabled the button; restoring its text and enabled state
                        // here lets the user try to pay again.
                        mConfirmOrderBtn.setText("确认支付");
                        mConfirmOrderBtn.setEnabled(true);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only gets results while this
     * activity exists.
     */
    private BroadcastReceiver weChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(ConfirmOrderActivity.KEY_BROADCAST_ON_WECHAT_PAY_RESULT, action)) {
                int code = intent.getIntExtra(ConfirmOrderActivity.KEY_WECHAT_PAY_RESULT, 0);
                // Code 0 leads to the order details, -2 is treated as a cancel, and every other
                // value is treated as a failure. The code defaults to 0 when the extra is missing.
                switch (code) {
                    case 0:
                        //交易成功
                        startActivity(new Intent(ConfirmOrderActivity.this, OrderInfoActivity.class).putExtra("orderId", orderId));
                        finish();
                        break;
                    case -2:
                        //交易取消
                        ToastUtil.showShortToast("支付取消");
                        // Both the cancel and the failure branches re-enable the button so the
                        // user can retry.
                        mConfirmOrderBtn.setEnabled(true);
                        mConfirmOrderBtn.setText("确认支付");
                        break;
                    default:
                        //支付出错
                        ToastUtil.showShortToast("支付失败");
                        mConfirmOrderBtn.setEnabled(true);
                        mConfirmOrderBtn.setText("确认支付");
                        break;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // initView binds the views and starts the address and order requests; the receiver is
        // registered right after it.
        initView();
        //注册广播接收者
        LocalBroadcastManager
                .getInstance(ConfirmOrderActivity.this)
                .registerReceiver(
                        weChatReceiver,
                        new IntentFilter(KEY_BROADCAST_ON_WECHAT_PAY_RESULT)
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked address replaces only addressId in addressInfo and the text shown on screen.
        // The order is not created again, so confirmOrder sends the new addressId with the
        // existing orderId.
        if (requestCode == CHANGE_ORDER_ADDRESS && resultCode == RESULT_OK) {//选择了收货地址
            mShowAddressLayout.setVisibility(View.VISIBLE);
            mNotShowAddressLayout.setVisibility(View.GONE);
            addressInfo.addressId = data.getIntExtra("addressId", 0);//收货地址id
            mNameTv.setText(data.getStringExtra("name"));//更改收货地址名
            mPhoneTv.setText(data.getStringExtra("phone"));//更改收货地址手机号
            mAddressTv.setText(data.getStringExtra("address"));//更改收货地址
        } else if (requestCode == CHANGE_ORDER_ADDRESS && resultCode == -100) {//未选择收货地址
            mShowAddressLayout.setVisibility(View.GONE);
            mNotShowAddressLayout.setVisibility(View.VISIBLE);
            addressInfo.addressId = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.choose_address_layout:
                //选择收货地址
                startActivityForResult(new Intent(ConfirmOrderActivity.this, ChooseAddressActivity.class), CHANGE_ORDER_ADDRESS);
                break;
            case R.id.choose_pay_btn:
                //选择支付方式
                if (payList.size() > 0) {
                    choosePayDialog(payType);
                }
                break;
            case R.id.choose_carry_btn:
                //选择配送方式
                if (shippingList.size() > 0) {
                    chooseCarryDialog(carryType);
                }
                break;
            case R.id.confirm_to_pay:
                //确认支付，生成订单
                ipAddress = MainfestUtil.getIpAddress(ConfirmOrderActivity.this);
                checkOrder();
                break;
            default:
                break;
        }
    }

    /**
     * The address is checked first, then the IP. Only when both are present is the button disabled
     * and confirmOrder called.
     */
    private void checkOrder() {
        if (addressInfo.addressId != 0) {
            //用户选择了收货地址
            if (!TextUtils.isEmpty(ipAddress)) {
                if (!"release".equals("release")) {
                    //非release版本不能使用微信支付
                    if (payType == 2) {
                        ToastUtil.showShortToast("测试版本无法使用微信支付");
                    } else {
                        mConfirmOrderBtn.setEnabled(false);
                        mConfirmOrderBtn.setText("支付中");
                        confirmOrder();
                    }
                } else {
                    //release版本
                    mConfirmOrderBtn.setEnabled(false);
                    mConfirmOrderBtn.setText("支付中");
                    confirmOrder();
                }
            } else {
                ToastUtil.showShortToast("网络异常，请重试");
            }
        } else {
            // With no address, the user gets a dialog that can open the address picker instead of
            // starting a payment.
            showAddressCheckDialog();
        }
    }

    /**
     * The first address the server returns becomes the delivery address, and an empty list sets
     * addressId to 0. In both cases bindAddress runs and goes on to create the order.
     */
    private void getAddressList() {
        HttpRequest.getAddressList(
                userId,
                token,
                new AddressListModel(),
                new HttpManager.ResultCallback<AddressListModel>() {
                    @Override
                    public void onResponse(AddressListModel data) {
                        // When data is null, nothing after this runs: no order is created, the
                        // lists stay empty, and the pay and shipping buttons do nothing.
                        if (data != null) {
                            if (data.addressList.size() > 0) {
                                addressInfo.name = data.addressList.get(0).name;
                                addressInfo.mobile = data.addressList.get(0).mobile;
                                addressInfo.provinceName = data.addressList.get(0).provinceName;
                                addressInfo.cityName = data.addressList.get(0).cityName;
                                addressInfo.areaName = data.addressList.get(0).areaName;
                                addressInfo.address = data.addressList.get(0).address;
                                addressInfo.addressId = data.addressList.get(0).addressId;
                            } else {
                                addressInfo.addressId = 0;
                            }
                            bindAddress();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }
        );
    }

    /**
     * Shows either the address block or the placeholder, then moves on to order creation. The
     * address line joins province, city, area and street with no separators.
     */
    private void bindAddress() {
        if (addressInfo.addressId == 0) {
            mShowAddressLayout.setVisibility(View.GONE);
            mNotShowAddressLayout.setVisibility(View.VISIBLE);
        } else {
            mShowAddressLayout.setVisibility(View.VISIBLE);
            mNotShowAddressLayout.setVisibility(View.GONE);
            mNameTv.setText(addressInfo.name);
            mPhoneTv.setText(addressInfo.mobile);
            mAddressTv.setText(addressInfo.provinceName + addressInfo.cityName + addressInfo.areaName + addressInfo.address);
        }
        //创建订单
        if (goodsIdList.size() > 0) {
            createOrder();
        } else {
            ToastUtil.showShortToast("商品信息错误");
        }
    }

    /**
     * Sends the goods, the addressId (which can be "0") and the Intent total. The response
     * supplies the orderId, the product lines, and the payment and shipping options.
     */
    private void createOrder() {
        HttpRequest.createOrder(
                userId,
                token,
                goodsIdList,
                String.valueOf(addressInfo.addressId),
                String.valueOf(totalPrice),
                new CreateOrderModel(),
                new HttpManager.ResultCallback<CreateOrderModel>() {
                    @Override
                    public void onResponse(CreateOrderModel data) {
                        if (data != null) {
                            orderId = data.orderId;
                            // The adapter holds the same productList object. The first response
                            // creates the adapter; later ones refill the shared list in place and
                            // call notifyDataSetChanged.
                            if (productList.size() > 0) {
                                productList.clear();
                                productList.addAll(data.productList);
                                ConfirmOrderListAdapter mAdapter = (ConfirmOrderListAdapter) mConfirmList.getAdapter();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                productList.addAll(data.productList);
                                mConfirmList.setAdapter(new ConfirmOrderListAdapter(ConfirmOrderActivity.this, productList));
                            }
                            // Clearing before addAll keeps repeated responses from duplicating
                            // options in the dialogs.
                            if (payList.size() > 0) {
                                payList.clear();
                            }
                            if (shippingList.size() > 0) {
                                shippingList.clear();
                            }
                            // The options are replaced before defaultPay and defaultCarry scan
                            // them, so the defaults always come from this response.
                            payList.addAll(data.payList);
                            shippingList.addAll(data.shippingList);
                            //设置总价
                            setCountAndPrice();
                            //设置默认支付方式
                            defaultPay();
                            //设置默认配送方式
                            defaultCarry();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

    /**
     * BigDecimal is built from the Double's string form, so a total of 0.1 goes out as "0.1"
     * rather than the long binary expansion that new BigDecimal(0.1) would give. This sends the
     * Intent total, not the sum that setCountAndPrice shows.
     */
    private void confirmOrder() {
        BigDecimal price = new BigDecimal(totalPrice.toString());
        HttpRequest.confirmOrder(
                userId,
                token,
                ipAddress,
                String.valueOf(orderId),
                String.valueOf(addressInfo.addressId),
                String.valueOf(carryType),
                String.valueOf(payType),
                price.toString(),
                new ConfirmOrderModel(),
                new HttpManager.ResultCallback<ConfirmOrderModel>() {
                    @Override
                    public void onError(HttpCustomException e) {
                        super.onError(e);
                        ToastUtil.showShortToast("创建订单失败，请重试");
                        mConfirmOrderBtn.setEnabled(true);
                        mConfirmOrderBtn.setText("确认支付");
                    }

                    @Override
                    public void onResponse(ConfirmOrderModel data) {
                        if (data != null) {
                            //跳转支付接口
                            if (payType == 1) {
                                //支付宝支付
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                                        Map<String, String> result = alipay.payV2(data.aliInfo, true);
                                        Log.i("msp", result.toString());
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                //微信支付
                                if (data.weichatInfo.prepayid == null) {
                                    ToastUtil.showShortToast("创建订单失败，请重试");
                                    mConfirmOrderBtn.setEnabled(true);
                                    mConfirmOrderBtn.setText("确认支付");
                                } else {
                                    // The PayReq is filled from the server's weichatInfo fields,
                                    // with packageValue set to a fixed string. sendReq only
                                    // launches payment; the result arrives later through the local
                                    // broadcast.
                                    IWXAPI mWxApi = WXAPIFactory.createWXAPI(ConfirmOrderActivity.this,
                                            "YOUR_WECHAT_APP_ID");
                                    mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                                    PayReq req = new PayReq();
                                    req.appId = "YOUR_WECHAT_APP_ID";
                                    req.partnerId = data.weichatInfo.partnerid;
                                    req.prepayId = data.weichatInfo.prepayid;
                                    req.nonceStr = data.weichatInfo.noncestr;
                                    req.timeStamp = data.weichatInfo.timestamp;
                                    req.packageValue = "Sign=WXPay";
                                    req.sign = data.weichatInfo.sign;
                                    mWxApi.sendReq(req);
                                }
                            }
                        } else {
                            // A null response body takes the same failure path as onError.
                            ToastUtil.showShortToast("创建订单失败，请重试");
                            mConfirmOrderBtn.setEnabled(true);
                            mConfirmOrderBtn.setText("确认支付");
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate.
        super.onDestroy();
        LocalBroadcastManager
                .getInstance(ConfirmOrderActivity.this)
                .unregisterReceiver(weChatReceiver);
    }

    /**
     * Shows a full-width, centred dialog that the back key can cancel but a touch outside cannot.
     * Its write button opens the address picker with the same request code as the address row.
     */
    private void showAddressCheckDialog() {
        final Dialog bottomDialog = new Dialog(ConfirmOrderActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.dialog_confirm_address, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);//可以设置显示的位置
        bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation); //添加动画

        TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        TextView mWriteBtn = (TextView) contentView.findViewById(R.id.to_write);

        bottomDialog.show();

        mCancelBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                bottomDialog.dismiss();
            }
        });

        mWriteBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //选择收货地址
                startActivityForResult(new Intent(ConfirmOrderActivity.this, ChooseAddressActivity.class), CHANGE_ORDER_ADDRESS);
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Position 0 of payList is shown as the Alipay row and position 1 as the WeChat row. type only
     * decides which radio starts checked: 1 checks the first row and any other value checks the
     * second.
     */
    private void choosePayDialog(int type) {
        final Dialog bottomDialog = new Dialog(ConfirmOrderActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.dialog_choose_pay, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation); //添加动画

        ImageView mCloseBtn = (ImageView) contentView.findViewById(R.id.dia_close);
        final RelativeLayout mAliPayBtn = (RelativeLayout) contentView.findViewById(R.id.alipay_btn);
        final RelativeLayout mWechatPayBtn = (RelativeLayout) contentView.findViewById(R.id.wechatpay_btn);
        final RadioButton mAliPayRadio = (RadioButton) contentView.findViewById(R.id.alipay_radio);
        final RadioButton mWechatPayRadio = (RadioButton) contentView.findViewById(R.id.wechatpay_radio);
        TextView mAliName = (TextView) contentView.findViewById(R.id.ali_name);
        TextView mWechatName = (TextView) contentView.findViewById(R.id.wechat_name);

        // The second row is hidden first and shown only when payList has at least two entries, so
        // payList.get(1) is only reachable when that entry exists.
        mWechatPayBtn.setVisibility(View.GONE);

        mAliName.setText(payList.get(0).payName);
        if (payList.size() > 1) {
            mWechatName.setText(payList.get(1).payName);
            mWechatPayBtn.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            mAliPayRadio.setChecked(true);
            mWechatPayRadio.setChecked(false);
        } else {
            mAliPayRadio.setChecked(false);
            mWechatPayRadio.setChecked(true);
        }

        bottomDialog.show();

        mCloseBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                bottomDialog.dismiss();
            }
        });

        mAliPayBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Picking a row copies that entry's payType and name into the fields and the
                // label. The value confirmOrder sends is the server's payType, not the row
                // position.
                payType = payList.get(0).payType;
                payName = payList.get(0).payName;
                mAliPayRadio.setChecked(true);
                mWechatPayRadio.setChecked(false);
                mPayType.setText(payName);
                bottomDialog.dismiss();
            }
        });

        mWechatPayBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                payType = payList.get(1).payType;
                payName = payList.get(1).payName;
                mAliPayRadio.setChecked(false);
                mWechatPayRadio.setChecked(true);
                mPayType.setText(payName);
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Only the logistics row is shown, and tapping it always picks shippingList.get(0). type 1
     * checks that row's radio and any other value checks the hidden express radio.
     */
    private void chooseCarryDialog(int type) {
        final Dialog bottomDialog = new Dialog(ConfirmOrderActivity.this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.dialog_choose_carry, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation); //添加动画

        ImageView mCloseBtn = (ImageView) contentView.findViewById(R.id.dia_close);
        RelativeLayout mKuaidiBtn = (RelativeLayout) contentView.findViewById(R.id.kuaidi_btn);
        RelativeLayout mWuliuBtn = (RelativeLayout) contentView.findViewById(R.id.wuliu_btn);
        final RadioButton mKuaidiRadio = (RadioButton) contentView.findViewById(R.id.kuaidi_radio);
        final RadioButton mWuliuRadio = (RadioButton) contentView.findViewById(R.id.wuliu_radio);
        TextView mWuliuName = (TextView) contentView.findViewById(R.id.wuliu_name);

        //隐藏快递配送
        mKuaidiBtn.setVisibility(View.GONE);

        if (type == 1) {
            mKuaidiRadio.setChecked(false);
            mWuliuRadio.setChecked(true);
        } else {
            mKuaidiRadio.setChecked(true);
            mWuliuRadio.setChecked(false);
        }

        // The row is labelled with the current carryName, which defaultCarry or an earlier pick
        // set.
        mWuliuName.setText(carryName);

        bottomDialog.show();

        mCloseBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                bottomDialog.dismiss();
            }
        });

        mWuliuBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                carryType = shippingList.get(0).shippingCode;
                carryName = shippingList.get(0).shippingName;
                mCarryType.setText(carryName);
                mCarryDescTv.setText(shippingList.get(0).shippingDesc);
                mWuliuRadio.setChecked(true);
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Scans every option: if several are flagged isDefault == 1, the last one wins. If none is
     * flagged, payType keeps its previous value (1 at first) and the label is not changed.
     */
    private void defaultPay() {
        for (int i = 0; i < payList.size(); i++) {
            if (payList.get(i).isDefault == 1) {
                payType = payList.get(i).payType;
                payName = payList.get(i).payName;
                mPayType.setText(payName);
            }
        }
    }

    /**
     * Same rule as defaultPay: the last flagged entry wins, and with no flag carryType and the
     * labels stay as they were.
     */
    private void defaultCarry() {
        for (int i = 0; i < shippingList.size(); i++) {
            if (shippingList.get(i).isDefault == 1) {
                carryType = shippingList.get(i).shippingCode;
                carryName = shippingList.get(i).shippingName;
                mCarryType.setText(carryName);
                mCarryDescTv.setText(shippingList.get(i).shippingDesc);
            }
        }
    }

    /**
     * Sums each line's goodsTotalPrice through BigDecimal built from strings. For example, 0.1
     * plus 0.2 gives 0.3 instead of 0.30000000000000004. count adds up each line's count for the
     * item label.
     */
    private void setCountAndPrice() {
        int count = 0;
        Double price = 0.00D;
        for (int i = 0; i < productList.size(); i++) {
            BigDecimal b1 = new BigDecimal(price.toString());
            BigDecimal b2 = new BigDecimal(String.valueOf(productList.get(i).goodsTotalPrice));
            price = b1.add(b2).doubleValue();
            count = count + productList.get(i).count;
        }
        mTotalNumTv.setText("共" + count + "件");
        // The Double is turned into text with Java's default formatting, so a sum of 12 shows as
        // "¥12.0".
        mOrderPriceTv.setText("¥" + price);
    }

    /**
     * The lists are created before anything else because the callbacks and adapters write to them.
     * The goodsList extra must be a List of ProductBean for the unchecked cast to hold. userId and
     * token fall back to "" when they are missing.
     */
    private void initView() {
        shippingList = new ArrayList<>();
        payList = new ArrayList<>();
        productList = new ArrayList<>();
        goodsIdList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            goodsIdList.addAll((List<ProductBean>) intent.getSerializableExtra("goodsList"));
            totalPrice = intent.getDoubleExtra("totalPrice", 0.00D);
        }
        info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        addressInfo = new AddressBean();
        mConfirmList = (MyListView) findViewById(R.id.confirm_list);
        mShowAddressLayout = (RelativeLayout) findViewById(R.id.write_address_layout);
        mNotShowAddressLayout = (TextView) findViewById(R.id.not_write_address_layout);
        mPayType = (TextView) findViewById(R.id.pay_type);
        mNameTv = (TextView) findViewById(R.id.name);
        mPhoneTv = (TextView) findViewById(R.id.phone);
        mAddressTv = (TextView) findViewById(R.id.address);
        mCarryDescTv = (TextView) findViewById(R.id.carry_desc);
        mTotalNumTv = (TextView) findViewById(R.id.total_num);
        mOrderPriceTv = (TextView) findViewById(R.id.order_price);
        mConfirmOrderBtn = (TextView) findViewById(R.id.confirm_to_pay);

        // The placeholder stays visible until getAddressList supplies an address.
        mShowAddressLayout.setVisibility(View.GONE);
        mNotShowAddressLayout.setVisibility(View.VISIBLE);

        mCarryType = (TextView) findViewById(R.id.carry_type);
        mWuliuDescLayout = (RelativeLayout) findViewById(R.id.wuliu_describe);

        findViewById(R.id.choose_pay_btn).setOnClickListener(this);
        findViewById(R.id.choose_carry_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.choose_address_layout).setOnClickListener(this);
        findViewById(R.id.confirm_to_pay).setOnClickListener(this);

        // Called last, after every view is bound, because its callback chain writes to those
        // views.
        getAddressList();
    }
}
