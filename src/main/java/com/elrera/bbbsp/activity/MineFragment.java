/*
 * Shows the account page: the user's name, level and avatar, plus entries for orders, address,
 * profile, the customer-service chat, the phone contact and settings. Cached values from the
 * userInfo preferences are shown first. getUserInfo then fetches fresh data, binds it and writes
 * it back to the same preferences. Fetches run on view creation, on login or profile-change local
 * broadcasts, after a successful login started from this page, and when MainActivity calls the
 * refresh listener. A logout broadcast resets the view to its logged-out defaults. Entries that
 * need an account check MyApplication.IS_LOGIN and send the user to login otherwise.
 */
package com.elrera.bbbsp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.UserBean;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.RoundImageView;

public class MineFragment extends Fragment implements View.OnClickListener {

	private RoundImageView mHeaderImg;
	private TextView mUserNameTv;
	private TextView mUserLevel;
	private ImageView mToNotificationBtn;
	private UserBean userInfo;
	/**
	 * Read from preferences in onCreate, and re-read before each fetch started by a broadcast, a
	 * login result or a MainActivity refresh, because login stores new values there.
	 */
	private String userId;
	private String token;
	private SharedPreferences info;
	/**
	 * Built once in initView and reused. Each order entry overwrites its type extra before
	 * starting it.
	 */
	private Intent orderIntent;
	/**
	 * Values that checkLogin puts in the order intent's "type" extra.
	 */
	public static final int ALL_ORDER = 0;
	public static final int NOT_PAY_ORDER = 1;
	public static final int NOT_SEND_ORDER = 2;
	public static final int SENT_ORDER = 3;
	public static final int COMPLETE_ORDER = 4;
	/**
	 * Request codes: the permission code goes to requestPermissions and is matched in
	 * onRequestPermissionsResult, and LOGIN goes to startActivityForResult and is matched in
	 * onActivityResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	private static final int LOGIN = 2;
	private static final int USER_INFO = 3;
	/**
	 * The customer-service number that both the service and join-us entries dial.
	 */
	private static final String SERVICE_PHONE = "400 555 0100";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_mine, null);
		initView(contentView);
		// Lets MainActivity ask this page to fetch the user again.
		MainActivity.setMineDataRefreshListener(new OnMainDataRefreshListener());
		return contentView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cached name and level appear at once. The avatar is bound only when the fetch
		// succeeds.
		if (MyApplication.IS_LOGIN) {
			String username = info.getString("nickName", "");
			String userLevel = info.getString("levelText", "");
			mUserNameTv.setText(username);
			mUserLevel.setText(userLevel);
			if (Until.checkNet(getActivity())) {
				getUserInfo();
			}
		} else {
			// When logged out, shows the default prompt texts and avatar.
			bindView(null);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = new UserBean();
		// The same preferences that getUserInfo writes and that the receivers and refresh paths
		// read back.
		info = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = info.getString("userId", "");
		token = info.getString("token", "");
		BaseActivity.mContext = getActivity();
		IntentFilter changeInfoFilter = new IntentFilter("jason.broadcast.action");
		// The profile-change and login broadcasts share one receiver, since both need the stored
		// credentials re-read and a fetch. onDestroy removes the receivers.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeInfoReceiver, changeInfoFilter);
		IntentFilter loginFilter = new IntentFilter("jason.broadcast.loginAction");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeInfoReceiver, loginFilter);
		IntentFilter logoutFilter = new IntentFilter("logout.broadcast.action");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver, logoutFilter);
	}

	/**
	 * Runs on logout. It only shows the logged-out defaults and leaves userId, token and the
	 * preferences untouched.
	 */
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			bindView(null);
		}
	};

	BroadcastReceiver changeInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			userId = info.getString("userId", "");
			token = info.getString("token", "");
			if (Until.checkNet(getActivity())) {
				getUserInfo();
			}
		}
	};

	private void getUserInfo() {
		// The error and finish callbacks are empty, so a failed fetch leaves whatever is already
		// on screen.
		HttpRequest.getUserInfo(userId, token, new UserBean(), new HttpManager.ResultCallback<UserBean>() {
			@Override
			public void onError(HttpCustomException e) {
			}

			@Override
			public void onResponse(UserBean data) {
				// The view is bound before the preferences are written, and each value is
				// committed synchronously on its own. A page already left binds nothing but still
				// saves the user.
				if (data != null) {
					userInfo = data;
					if (getActivity() != null) {
						bindView(userInfo);
					}
					MyApplication.IS_LOGIN = true;
					info.edit().putBoolean("IS_LOGIN", MyApplication.IS_LOGIN).commit();
					info.edit().putString("userId", String.valueOf(data.userId)).commit();
					info.edit().putString("nickName", data.nickName).commit();
					info.edit().putString("levelText", data.levelText).commit();
					info.edit().putString("headPic", data.headPic).commit();
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * A null user means logged out.
	 */
	private void bindView(UserBean user) {
		if (user != null) {
			mUserNameTv.setText(user.nickName);
			mUserLevel.setText(user.levelText);
			// The default avatar serves as the placeholder while loading and as the fallback when
			// headPic fails to load.
			RequestOptions options = new RequestOptions()
					.centerCrop()
					.placeholder(R.drawable.default_header)
					.error(R.drawable.default_header);
			Glide.with(getActivity()).load(user.headPic).apply(options).into(mHeaderImg);
		} else {
			// Fixed prompt texts for a logged-out user.
			mUserNameTv.setText("登录账号");
			mUserLevel.setText("登录账号享受会员服务");
			mHeaderImg.setImageDrawable(getResources().getDrawable(R.drawable.default_header));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.to_userinfo:
				if (MyApplication.IS_LOGIN) {
					if (Until.checkNet(getActivity())) {
						startActivity(new Intent(getActivity(), UserInfoActivity.class));
					}
				} else {
					// Started for a result, so a successful login triggers a fetch in
					// onActivityResult.
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN);
				}
				break;
			case R.id.to_address:
				if (MyApplication.IS_LOGIN) {
					if (Until.checkNet(getActivity())) {
						startActivity(new Intent(getActivity(), AddressActivity.class));
					}
				} else {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN);
				}
				break;
			case R.id.complete:
				checkLogin(COMPLETE_ORDER);
				break;
			case R.id.to_notification:
				if (MyApplication.IS_LOGIN) {
					// Opens a conversation with the customer-service contact from AliyunImHelper.
					// If none exists, it is created first so that it can be marked read
					// afterwards.
					YWIMKit mIMKit = AliyunImHelper.getInstance().getIMKit();
					IYWConversationService conversationService = mIMKit.getIMCore().getConversationService();
					EServiceContact contact = new EServiceContact(AliyunImHelper.userName, AliyunImHelper.groupId);
					YWConversation conversation = conversationService.getConversation(contact);
					if (conversation == null) {
						conversation = conversationService.getConversationCreater().createConversation(contact);
					}
					// 打开与客服的聊天界面
					Intent intent = mIMKit.getChattingActivityIntent(contact);
					startActivity(intent);
					// 消除会话未读信息
					conversationService.markReaded(conversation);
				} else {
					ToastUtil.showShortToast("请先登录");
					// This login is started without a result code, so onActivityResult does not
					// fetch for it.
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.to_order:
				checkLogin(ALL_ORDER);
				break;
			case R.id.to_pay:
				checkLogin(NOT_PAY_ORDER);
				break;
			case R.id.to_send:
				checkLogin(NOT_SEND_ORDER);
				break;
			case R.id.sent:
				checkLogin(SENT_ORDER);
				break;
			case R.id.call_service:
				// Both entries dial the same number. The dialer only shows it, so no call
				// permission is needed.
				call(SERVICE_PHONE);
				break;
			case R.id.join_us:
				call(SERVICE_PHONE);
				break;
			case R.id.to_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
		}
	}

	/**
	 * When logged in and online, opens OrderActivity with the given type; for example,
	 * NOT_PAY_ORDER puts 1. When offline it does nothing, and when logged out it opens login for a
	 * result.
	 */
	private void checkLogin(int type) {
		if (MyApplication.IS_LOGIN) {
			if (Until.checkNet(getActivity())) {
				startActivity(orderIntent.putExtra("type", type));
			}
		} else {
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN);
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in from the "tel:" URI, and the user
	 * still places the call.
	 */
	public void call(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Requests CALL_PHONE when it is missing, and the answer arrives in
	 * onRequestPermissionsResult. When the permission is already granted, it dials at once.
	 */
	public void callPermissionCheck() {
		if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
					MY_PERMISSIONS_REQUEST_CALL_PHONE);
		} else {
			call(SERVICE_PHONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
			// An empty result array, as when the request is interrupted, counts as not granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				call(SERVICE_PHONE);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void initView(View v) {
		mHeaderImg = v.findViewById(R.id.head_img);
		mUserNameTv = v.findViewById(R.id.user_name);
		mUserLevel = v.findViewById(R.id.vip_info);
		mToNotificationBtn = v.findViewById(R.id.to_notification);
		orderIntent = new Intent(getActivity(), OrderActivity.class);
		v.findViewById(R.id.call_service).setOnClickListener(this);
		v.findViewById(R.id.join_us).setOnClickListener(this);
		v.findViewById(R.id.to_notification).setOnClickListener(this);
		v.findViewById(R.id.to_setting).setOnClickListener(this);
		v.findViewById(R.id.to_order).setOnClickListener(this);
		v.findViewById(R.id.to_address).setOnClickListener(this);
		v.findViewById(R.id.to_pay).setOnClickListener(this);
		v.findViewById(R.id.to_send).setOnClickListener(this);
		v.findViewById(R.id.sent).setOnClickListener(this);
		v.findViewById(R.id.complete).setOnClickListener(this);
		v.findViewById(R.id.to_userinfo).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login is handled. A cancelled login or any other request code changes
		// nothing.
		switch (requestCode) {
			case LOGIN:
				if (resultCode == Activity.RESULT_OK) {
					userId = info.getString("userId", "");
					token = info.getString("token", "");
					if (Until.checkNet(getActivity())) {
						getUserInfo();
					}
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One unregister call removes changeInfoReceiver from both filters it was registered with.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeInfoReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
	}

	class OnMainDataRefreshListener implements MineDataRefreshListener {

		@Override
		public void onRefresh() {
			// When logged out, there is nothing to fetch.
			if (MyApplication.IS_LOGIN) {
				userId = info.getString("userId", "");
				token = info.getString("token", "");
				if (Until.checkNet(getActivity())) {
					getUserInfo();
				}
			}
		}
	}

	public interface MineDataRefreshListener {
		void onRefresh();
	}

}
