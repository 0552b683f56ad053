/*
 * Shows one order's details and moves it through payment and delivery confirmation. The order id
 * comes from the launching intent, the order is fetched from the server, and bindViews fills the
 * screen and sets the action buttons according to orderStatus. Payment goes through either a
 * PayTask on a worker thread, whose result returns via mHandler, or a WeChat PayReq, whose result
 * arrives as a local broadcast. A successful payment and a confirmed receipt both end in
 * getOrderInfo, which reloads the order and rebinds the views. The activity keeps the latest order
 * in orderInfo, and every handler and dialog reads that field.
 */
package com.elrera.bbbsp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alipay.sdk.app.PayTask;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.Response.OrderBean;
import com.elrera.bbbsp.adapter.OrderProductsListAdapter;
import com.elrera.bbbsp.alipay.PayResult;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.MyListView;
import com.elrera.bbbsp.view.NoDoubleClickListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

@SuppressWarnings("deprecation")
public class OrderInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * what code for Message objects carrying the PayTask result map to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Local broadcast action that weChatReceiver listens for; a sender must use this action
	 * together with KEY_WECHAT_PAY_RESULT to reach this screen.
	 */
	private static final String ACTION_WECHAT_PAY_RESULT = "key_on_wechat_pay_result";
	private TextView mOrderStatusTv, mUserNameTv, mUserPhoneTv, mUserAddressTv, mOrderSnTv, mPayNameTv, mShippingNameTv,
			mOrderAddTime, mOrderShippingTime, mOrderPayTime, mOrderConfirmTime, mProductsPriceTv, mShippingPriceTv,
			mOrderTotalPriceTv, mMainBtn, mSecondBtn;
	private LinearLayout mPayInfoLayout;
	private MyListView mOrderProductsList;
	/**
	 * Latest order returned by the server, starting as an empty OrderBean from initView;
	 * getOrderInfo replaces it and bindViews and the click handlers read it.
	 */
	private OrderBean orderInfo;
	/**
	 * Decimal string of the nonzero "orderId" intent extra; it stays null when the extra is absent
	 * or 0.
	 */
	private String orderId;

	/**
	 * Created while the activity is constructed, so it runs on the main thread and can update
	 * views with the result posted from the payment thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
				 */
				payResult.getResult();// 同步返回需要验证的信息
				// Any status other than "9000" is ignored here, so the screen keeps the unpaid
				// state until it is next loaded.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知
					getOrderInfo();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Int extra read by weChatReceiver; 0 makes the receiver reload the order.
	 */
	public static final String KEY_WECHAT_PAY_RESULT = "wechat_pay_result";

	private BroadcastReceiver weChatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(ACTION_WECHAT_PAY_RESULT, action)) {
				// A missing extra also reads as 0, which takes the same reload path as an explicit
				// 0.
				int result = intent.getIntExtra(KEY_WECHAT_PAY_RESULT, 0);
				switch (result) {
				case 0: // 支付成功
					getOrderInfo();
					break;
				default:
					break;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		initView();
		// Registered after initView, but the fetch started there is asynchronous, so the receiver
		// exists well before any payment can be made; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(weChatReceiver,
				new IntentFilter(ACTION_WECHAT_PAY_RESULT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.to_chat:
			// Opens the chat screen only for a logged-in user; otherwise it shows a toast, opens
			// LoginActivity and closes this screen.
			if (MyApplication.IS_LOGIN) {
				EServiceContact serviceContact = new EServiceContact(AliyunImHelper.userName, AliyunImHelper.groupId);
				Intent intent = AliyunImHelper.getInstance().getIMKit().getChattingActivityIntent(serviceContact);
				startActivity(intent);
			} else {
				ToastUtil.showShortToast("请先登录");
				startActivity(new Intent(OrderInfoActivity.this, LoginActivity.class));
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the order by orderId and, on a non-null result, replaces orderInfo and rebinds every
	 * view; a null result leaves the current display unchanged.
	 */
	private void getOrderInfo() {
		HttpRequest.getOrderInfo(orderId, new OrderBean(), new HttpManager.ResultCallback<OrderBean>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onResponse(OrderBean data) {
				if (data != null) {
					orderInfo = data;
					bindViews();
				}
			}
		});
	}

	/**
	 * Reads the user id and token saved under "userInfo" (each defaulting to "") and sends a
	 * completion request for the current order.
	 */
	private void completeOrder() {
		SharedPreferences userInfoPref = getSharedPreferences("userInfo", MODE_PRIVATE);
		String accessId = userInfoPref.getString("userId", "");
		String accessToken = userInfoPref.getString("token", "");
		HttpRequest.completeOrder(accessId, accessToken, String.valueOf(orderInfo.orderId), new BaseObject(),
				new HttpManager.ResultCallback<BaseObject>() {

					@Override
					public void onFinish() {
						
					}

					@Override
					public void onResponse(BaseObject data) {
						// Reloads whatever the response holds, so the screen shows the server's
						// status rather than assuming the order is now complete.
						getOrderInfo();
					}
				});
	}

	/**
	 * Fields shared by all statuses are set first; the confirm-time row is hidden here and reshown
	 * only for status 4. An unknown status leaves the status text and buttons as the previous bind
	 * left them.
	 */
	private void bindViews() {
		mUserNameTv.setText("收货人：" + orderInfo.user);
		mUserPhoneTv.setText(orderInfo.mobile);
		mUserAddressTv.setText(orderInfo.address);
		mOrderProductsList.setAdapter(new OrderProductsListAdapter(this, orderInfo.productList));
		mOrderSnTv.setText("订单编号：" + orderInfo.orderSn);
		mOrderAddTime.setText("下单时间：" + Until.formatDateTime(orderInfo.addTime));
		mShippingNameTv.setText("配送方式：" + orderInfo.shippingName);
		mOrderConfirmTime.setVisibility(View.GONE);
		mProductsPriceTv.setText("¥" + orderInfo.goodsTotalPrice);
		mShippingPriceTv.setText("¥" + orderInfo.shippingPrice);
		mOrderTotalPriceTv.setText("¥" + orderInfo.orderTotalPrice);
		switch (orderInfo.orderStatus) {
		// 待付款
		case 1:
			mOrderStatusTv.setText("待付款");
			// 无支付信息
			mPayNameTv.setText("");
			mOrderPayTime.setText("");
			mPayInfoLayout.setVisibility(View.GONE);
			// 发货时间待付款
			mOrderShippingTime.setText("发货时间：待付款");
			// 付款按钮
			mMainBtn.setText("付款");
			mSecondBtn.setVisibility(View.GONE);
			mMainBtn.setVisibility(View.VISIBLE);
			break;
		// 待发货
		case 2:
			mOrderStatusTv.setText("待发货");
			mPayInfoLayout.setVisibility(View.VISIBLE);
			mPayNameTv.setText("支付方式：" + orderInfo.payName);
			mOrderPayTime.setText("支付时间：" + Until.formatDateTime(orderInfo.payTime));
			mOrderShippingTime.setText("发货时间：待发货");
			mMainBtn.setVisibility(View.GONE);
			mSecondBtn.setVisibility(View.GONE);
			break;
		// 已发货
		case 3:
			mOrderStatusTv.setText("已发货");
			mPayInfoLayout.setVisibility(View.VISIBLE);
			mPayNameTv.setText("支付方式：" + orderInfo.payName);
			mOrderPayTime.setText("支付时间：" + Until.formatDateTime(orderInfo.payTime));
			mOrderShippingTime.setText("发货时间：" + Until.formatDateTime(orderInfo.shippingTime));
			mMainBtn.setVisibility(View.VISIBLE);
			mSecondBtn.setVisibility(View.VISIBLE);
			break;
		// 已确认
		case 4:
			mOrderStatusTv.setText("交易成功");
			mOrderConfirmTime.setVisibility(View.VISIBLE);
			mPayInfoLayout.setVisibility(View.VISIBLE);
			mPayNameTv.setText("支付方式：" + orderInfo.payName);
			mOrderPayTime.setText("支付时间：" + Until.formatDateTime(orderInfo.payTime));
			mOrderShippingTime.setText("发货时间：" + Until.formatDateTime(orderInfo.shippingTime));
			mOrderConfirmTime.setText("确认时间：" + Until.formatDateTime(orderInfo.confirmTime));
			mMainBtn.setVisibility(View.GONE);
			mSecondBtn.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Listeners are set on every bind but read orderInfo.orderStatus at click time, so each
		// click follows the most recent reload.
		mMainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (orderInfo.orderStatus) {
				// 待付款
				case 1:
					// 支付宝支付
					if (orderInfo.payCode == 1) {
						// With an empty pay string nothing happens, with no message to the user.
						if (!TextUtils.isEmpty(orderInfo.orderInfo)) {
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(OrderInfoActivity.this);
									// 调用支付接口，获取支付结果
									Map<String, String> result = alipay.payV2(orderInfo.orderInfo, true);
									// payV2 blocks until the payment UI closes, which is why it
									// runs on payThread; the result map is then posted to mHandler
									// for the main thread.
									Log.i("msp", result.toString());

									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};

							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}
					}
					// 微信支付
					else {
						// The PayReq is built only from the server's weichatInfo fields plus the
						// app id; the result comes back later through weChatReceiver, not from
						// sendReq.
						IWXAPI mWxApi = WXAPIFactory.createWXAPI(OrderInfoActivity.this, WECHAT_APP_ID);
						// 将该app注册到微信
						mWxApi.registerApp(WECHAT_APP_ID);
						PayReq req = new PayReq();
						req.appId = WECHAT_APP_ID;
						req.partnerId = orderInfo.weichatInfo.partnerid;
						req.prepayId = orderInfo.weichatInfo.prepayid;
						req.nonceStr = orderInfo.weichatInfo.noncestr;
						req.timeStamp = orderInfo.weichatInfo.timestamp;
						req.packageValue = "Sign=WXPay";
						req.sign = orderInfo.weichatInfo.sign;
						mWxApi.sendReq(req);
					}

					break;
				// 已发货
				case 3:
					// 确认订单
					showOrderConfirmDialog();
					break;

				default:
					break;
				}
			}
		});
		// The second button acts only for shipped orders (status 3), which is also the only status
		// where bindViews shows it.
		mSecondBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (orderInfo.orderStatus) {
				// 已发货
				case 3:
					// 配送信息
					showDialog();
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregistering pairs with the registration in onCreate, so broadcasts sent after the
		// activity is gone no longer reach weChatReceiver.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatReceiver);
	}

	/**
	 * Shows the carrier name, tracking code and carrier phone, and offers to dial that phone.
	 */
	private void showDialog() {
		Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
		final View contentView = LayoutInflater.from(OrderInfoActivity.this).inflate(R.layout.dialog_confirm_address,
				null);
		bottomDialog.setContentView(contentView);
		bottomDialog.setCancelable(true);
		bottomDialog.setCanceledOnTouchOutside(false);
		// setContentView has already attached the view, so it has layout params here; the width is
		// then stretched to the full screen width.
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(layoutParams);
		bottomDialog.getWindow().setGravity(Gravity.CENTER);
		bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation); // 添加动画
		TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
		TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
		TextView mInfoEt = (TextView) contentView.findViewById(R.id.dialog_content);
		// A null tracking field is set to "" so the text reads blank instead of "null"; the change
		// is written back into orderInfo.
		if (TextUtils.isEmpty(orderInfo.shippingMobile) || orderInfo.shippingMobile == null) {
			orderInfo.shippingMobile = "";
		}
		if (TextUtils.isEmpty(orderInfo.shippingCode) || orderInfo.shippingCode == null) {
			orderInfo.shippingCode = "";
		}
		mInfoEt.setText(
				"物流名称：" + orderInfo.shippingName + "\n物流单号：" + orderInfo.shippingCode + "\n物流电话：" + orderInfo.shippingMobile);
		mOkBtn.setText("拨打物流电话");
		mCancelBtn.setText("确定");
		bottomDialog.show();
		mCancelBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				bottomDialog.dismiss();
			}
		});
		mOkBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Dials only when a carrier phone is present, and closes the dialog either way.
				if (!TextUtils.isEmpty(orderInfo.shippingMobile))
					call();
				bottomDialog.dismiss();
			}
		});
	}

	/**
	 * Reuses the shipping dialog layout, with OK meaning "confirm receipt".
	 */
	private void showOrderConfirmDialog() {
		Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
		final View contentView = LayoutInflater.from(OrderInfoActivity.this).inflate(R.layout.dialog_confirm_address,
				null);
		bottomDialog.setContentView(contentView);
		bottomDialog.setCancelable(true);
		bottomDialog.setCanceledOnTouchOutside(false);
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(layoutParams);
		bottomDialog.getWindow().setGravity(Gravity.CENTER);
		bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation); // 添加动画
		TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
		TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
		TextView mInfoEt = (TextView) contentView.findViewById(R.id.dialog_content);
		mInfoEt.setText("是否确认收货？");
		mOkBtn.setText("确定");
		mCancelBtn.setText("取消");
		bottomDialog.show();
		mCancelBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				bottomDialog.dismiss();
			}
		});
		mOkBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// completeOrder sends its request asynchronously, so the dialog closes before the
				// server answers and the later reload updates the screen.
				completeOrder();
				bottomDialog.dismiss();
			}
		});
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
	 * for this intent; the number is orderInfo.shippingMobile.
	 */
	public void call() {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + orderInfo.shippingMobile);
		intent.setData(data);
		startActivity(intent);
	}

	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	/**
	 * Asks for CALL_PHONE when it is not granted and dials at once when it is; when asked, the
	 * dial waits for onRequestPermissionsResult.
	 */
	public void callPermissionCheck() {
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) { // 没有拨打电话的权限，申请
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE },
					MY_PERMISSIONS_REQUEST_CALL_PHONE);
		} else {
			call();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CALL_PHONE:
			// grantResults can be empty when the request is interrupted, so its length is checked
			// before the first entry is read.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				call();
			}
			break;
		default:
			// Codes this screen did not request are passed on to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	private void initView() {
		mOrderStatusTv = (TextView) findViewById(R.id.order_status);
		mUserNameTv = (TextView) findViewById(R.id.user_name);
		mUserPhoneTv = (TextView) findViewById(R.id.user_phone);
		mUserAddressTv = (TextView) findViewById(R.id.user_address);
		mOrderProductsList = (MyListView) findViewById(R.id.order_products_list);
		mPayInfoLayout = (LinearLayout) findViewById(R.id.pay_info_layout);
		mOrderSnTv = (TextView) findViewById(R.id.order_sn);
		mPayNameTv = (TextView) findViewById(R.id.pay_name);
		mShippingNameTv = (TextView) findViewById(R.id.shipping_name);
		mOrderAddTime = (TextView) findViewById(R.id.order_add_time);
		mOrderShippingTime = (TextView) findViewById(R.id.order_shipping_time);
		mOrderPayTime = (TextView) findViewById(R.id.order_pay_time);
		mOrderConfirmTime = (TextView) findViewById(R.id.order_confirm_time);
		mProductsPriceTv = (TextView) findViewById(R.id.products_price);
		mShippingPriceTv = (TextView) findViewById(R.id.shipping_price);
		mOrderTotalPriceTv = (TextView) findViewById(R.id.order_price);
		mMainBtn = (TextView) findViewById(R.id.order_info_main_btn);
		mSecondBtn = (TextView) findViewById(R.id.order_info_second_btn);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.to_chat).setOnClickListener(this);
		orderInfo = new OrderBean();
		// Without a nonzero "orderId" extra no fetch happens, bindViews never runs, and the action
		// buttons keep no listeners.
		if (getIntent().getIntExtra("orderId", 0) != 0) {
			orderId = String.valueOf(getIntent().getIntExtra("orderId", 0));
			getOrderInfo();
		}
	}
}
