/*
 * Shows one tab of the user's orders as a list, filtered by the orderStatus argument, and lets
 * each row start the action its status allows: paying, opening customer chat, confirming receipt,
 * viewing shipping details or opening the order. onCreate reads userId and token from the
 * "userInfo" preferences and starts the first fetch. getOrderList refills the shared orderList
 * that DetailsListAdapter reads, and its reply uses mAdapter, which onViewCreated creates. Payment
 * results come back two ways, through mHandler for the PayTask thread and through weChatReceiver
 * for a local broadcast; a success there, like a confirmed receipt, triggers a new fetch, as does
 * the tab becoming visible after the first reply.
 */
package com.elrera.bbbsp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.Response.OrderBean;
import com.elrera.bbbsp.Response.OrderListModel;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.alipay.PayResult;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.MyGridView;
import com.elrera.bbbsp.view.MyListView;
import com.elrera.bbbsp.view.NoDoubleClickListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment {

    /**
     * Extra name under which weChatReceiver reads the integer payment result code from its
     * broadcast.
     */
    public static final String KEY_WECHAT_PAY_RESULT = "wechat_pay_result";
    private SharedPreferences info;
    private DetailsListAdapter mAdapter;
    private MyListView mOrderList;
    /**
     * Session values read once in onCreate; an absent key yields an empty string, which is still
     * passed to every request.
     */
    private String token;
    private String userId;
    /**
     * Shared by the Glide loads in both adapters: crops to fill the ImageView, with
     * default_product shown while loading and when the load fails.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.default_product)
            .error(R.drawable.default_product);
    private boolean mIsSelected = false;
    /**
     * Status filter for this tab, taken from the "orderStatus" argument; it stays 0 without
     * arguments, and only a tab with 0 shows the loading dialog in onCreate.
     */
    private int orderStatus = 0;
    /**
     * page and pageCount are sent as strings and never change in this class, so every fetch
     * asks for the same page.
     */
    private int page = 1;
    private int pageCount = 0;
    /**
     * Stays true until the first reply arrives, so setUserVisibleHint does not start a second
     * fetch on top of the one onCreate began.
     */
    private Boolean IS_FIRST = true;
    /**
     * The what value the pay thread posts to mHandler; handleMessage acts only on this value.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝支付结果
    /**
     * The one list behind the row adapter. getOrderList changes it in place instead of assigning a
     * new list, so DetailsListAdapter, which holds this same reference, sees each update once
     * notifyDataSetChanged runs.
     */
    private List<OrderBean> orderList = new ArrayList<OrderBean>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so container does not apply the root's layout params.
        View contentView = inflater.inflate(R.layout.fragment_order, null);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //SET ADAPTER
        mAdapter = new DetailsListAdapter(getActivity(), orderList);
        mOrderList.setAdapter(mAdapter);
        mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap opens OrderInfoActivity with the order's id, the same target as the
                // main button of a completed order and any thumbnail in a multi-product row.
                Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                intent.putExtra("orderId", orderList.get(position).orderId);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        if (getArguments() != null) {
            orderStatus = getArguments().getInt("orderStatus");
        }
        if (orderStatus == 0) {
            MyApplication.loadingDialog.show();
        }
        getOrderList();
        // Listens on the local broadcast action "key_on_wechat_pay_result". It is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(weChatReceiver, new IntentFilter("key_on_wechat_pay_result"));
    }

    public void initView(View v) {
        mOrderList = (MyListView) v.findViewById(R.id.order_content_list);
    }

    /**
     * Fetches orders for orderStatus with the fixed page values and stored credentials. It runs
     * from onCreate, on becoming visible, after either kind of successful payment and after a
     * confirmed receipt; each reply replaces the whole list, so when calls overlap the last reply
     * to arrive wins.
     */
    private void getOrderList() {
        HttpRequest.getOrderList(String.valueOf(orderStatus), String.valueOf(page), String.valueOf(pageCount), userId, token, new OrderListModel(), new HttpManager.ResultCallback<OrderListModel>() {
            @Override
            public void onResponse(OrderListModel data) {
                // Set before the null check, so even a reply without a list enables refetching on
                // visibility.
                IS_FIRST = false;
                // A null list leaves the rows already shown. Otherwise the list is replaced, so an
                // empty reply clears the rows.
                if (data.orderList != null) {
                    orderList.clear();
                    orderList.addAll(data.orderList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!IS_FIRST && isVisibleToUser) {
            getOrderList();
        }
    }

    /**
     * Adapter for the order rows. Its orderList is the same List object as the fragment's, so
     * refilling that list is enough for it to show new data.
     */
    class DetailsListAdapter extends BaseAdapter {
        LayoutInflater mInflater = null;
        private Context context;
        private List<OrderBean> orderList;

        public DetailsListAdapter(Context context, List<OrderBean> orderList) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_order_list, null);
                viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.order_list_title);
                viewHolder.mOrderSnTv = (TextView) convertView.findViewById(R.id.order_sn);
                viewHolder.mOrderStatusTv = (TextView) convertView.findViewById(R.id.order_status);
                viewHolder.mTotalPriceTv = (TextView) convertView.findViewById(R.id.total_price);
                viewHolder.mShippingPriceTv = (TextView) convertView.findViewById(R.id.shipping_price);
                viewHolder.mProductCountTv = (TextView) convertView.findViewById(R.id.product_count);
                viewHolder.mMainBtn = (TextView) convertView.findViewById(R.id.main_btn);
                viewHolder.mSecondaryBtn = (TextView) convertView.findViewById(R.id.secondary_btn);
                viewHolder.mLessListLayout = (RelativeLayout) convertView.findViewById(R.id.less_list_layout);
                viewHolder.mMoreListLayout = (HorizontalScrollView) convertView.findViewById(R.id.more_list_layout);
                viewHolder.mOrderProductImg = (ImageView) convertView.findViewById(R.id.order_product_img);
                viewHolder.mMoreList = (MyGridView) convertView.findViewById(R.id.more_list);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mOrderSnTv.setText("订单编号：" + orderList.get(position).orderSn);
            // A status outside 1 to 4 leaves status empty and matches no case, so the buttons keep
            // whatever text and visibility the recycled view last had.
            String status = "";
            switch (orderList.get(position).orderStatus) {
                case 1:
                    status = "待付款";
                    viewHolder.mMainBtn.setVisibility(View.VISIBLE);
                    viewHolder.mMainBtn.setText("付款");
                    viewHolder.mSecondaryBtn.setVisibility(View.GONE);
                    viewHolder.mSecondaryBtn.setText("关闭订单");
                    break;
                case 2:
                    status = "待发货";
                    viewHolder.mMainBtn.setVisibility(View.VISIBLE);
                    viewHolder.mMainBtn.setText("在线客服");
                    viewHolder.mSecondaryBtn.setVisibility(View.GONE);
                    break;
                case 3:
                    status = "已发货";
                    viewHolder.mMainBtn.setVisibility(View.VISIBLE);
                    viewHolder.mMainBtn.setText("确认收货");
                    viewHolder.mSecondaryBtn.setVisibility(View.VISIBLE);
                    viewHolder.mSecondaryBtn.setText("查看物流");
                    break;
                case 4:
                    status = "已完成";
                    viewHolder.mMainBtn.setVisibility(View.VISIBLE);
                    viewHolder.mMainBtn.setText("查看订单");
                    viewHolder.mSecondaryBtn.setVisibility(View.GONE);
                    break;
            }
            // The status is read again from orderList at click time, so the action follows what
            // the list holds at this position when tapped.
            viewHolder.mMainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (orderList.get(position).orderStatus) {
                        case 1:
                            Log.i("a---payCode", "" + orderList.get(position).payCode);
                            Log.i("a---position", "" + position);
                            // payCode 1 takes the PayTask path; any other value builds an IWXAPI
                            // request.
                            if (orderList.get(position).payCode == 1) {
                                final String aLiParams = orderList.get(position).orderInfo;
                                // An empty orderInfo makes the tap do nothing.
                                if (!TextUtils.isEmpty(aLiParams)) {
                                    // payV2 returns only when the payment flow ends, so it runs on
                                    // a new thread, and the result map is handed to mHandler
                                    // instead of touching views from that thread.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(getActivity());
                                            Map<String, String> result = alipay.payV2(aLiParams, true);
                                            Log.i("msp", result.toString());
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            } else {
                                // Fills a PayReq from the order's weichatInfo fields plus a fixed
                                // package value. Nothing comes back to this call; this class
                                // learns of the outcome only through weChatReceiver.
                                IWXAPI mWxApi;
                                mWxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                                mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                                PayReq req = new PayReq();
                                req.appId = "YOUR_WECHAT_APP_ID";
                                req.partnerId = orderList.get(position).weichatInfo.partnerid;
                                req.prepayId = orderList.get(position).weichatInfo.prepayid;
                                req.nonceStr = orderList.get(position).weichatInfo.noncestr;
                                req.timeStamp = orderList.get(position).weichatInfo.timestamp;
                                req.packageValue = "Sign=WXPay";
                                req.sign = orderList.get(position).weichatInfo.sign;
                                mWxApi.sendReq(req);
                            }
                            break;
                        case 2:
                            // Without a login this shows a toast, opens LoginActivity and finishes
                            // the host activity.
                            if (MyApplication.IS_LOGIN) {
                                EServiceContact contact = new EServiceContact(AliyunImHelper.userName, AliyunImHelper.groupId);
                                Intent intent = AliyunImHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
                                startActivity(intent);
                            } else {
                                ToastUtil.showShortToast("请先登录");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            }
                            break;
                        case 3:
                            // Receipt is confirmed through a dialog, and only its OK button calls
                            // completeOrder.
                            showOrderConfirmDialog(position);
                            break;
                        case 4:
                            Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                            intent.putExtra("orderId", orderList.get(position).orderId);
                            startActivity(intent);
                            break;
                    }
                }
            });
            viewHolder.mSecondaryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only shipped orders react. For status 1 the button has text but is hidden,
                    // and for 2 and 4 it is hidden, so no other case is needed.
                    switch (orderList.get(position).orderStatus) {
                        case 3:
                            showDialog(position);
                            break;
                    }
                }
            });
            viewHolder.mOrderStatusTv.setText(status);
            // productCount picks the layout: above 1 shows the horizontal thumbnail grid,
            // otherwise the single title and image taken from element 0.
            int productCount = orderList.get(position).productList.size();
            viewHolder.mProductCountTv.setText("共" + productCount + "种货品");
            // The shipping label is set only when shippingPrice is not zero, and cleared otherwise.
            if (orderList.get(position).shippingPrice.doubleValue() != 0.0) {
                viewHolder.mShippingPriceTv.setText("（含运费¥" + orderList.get(position).shippingPrice + "）");
            } else {
                viewHolder.mShippingPriceTv.setText("");
            }
            viewHolder.mTotalPriceTv.setText("¥" + orderList.get(position).orderTotalPrice);
            if (productCount > 1) {
                viewHolder.mLessListLayout.setVisibility(View.GONE);
                viewHolder.mMoreListLayout.setVisibility(View.VISIBLE);
                // A new thumbnail adapter is made on each bind and given the row position, so
                // every thumbnail opens this same order.
                viewHolder.mMoreList.setAdapter(new DetailsMoreListAdapter(context, orderList.get(position).productList, position));
                // Sizes the grid so all thumbnails sit in one scrollable row.
                horizontal_layout(viewHolder.mMoreList, orderList.get(position).productList.size());
            } else {
                viewHolder.mTitleTv.setText(orderList.get(position).productList.get(0).goodsName);
                viewHolder.mLessListLayout.setVisibility(View.VISIBLE);
                viewHolder.mMoreListLayout.setVisibility(View.GONE);
                // Glide.with(getActivity()) ties the image load to the host activity's lifecycle.
                Glide.with(getActivity())
                        .load(orderList.get(position).productList.get(0).goodsImgSmall)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolder.mOrderProductImg);
            }
            return convertView;
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so the
     * pay thread's message is handled there. For SDK_PAY_FLAG it wraps the result map in
     * PayResult.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only a resultStatus of "9000" refetches; any other status leaves the list as
                    // it is.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getOrderList();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Adapter for the thumbnail grid of one multi-product order. index is that order's position in
     * the fragment's orderList, not in productList.
     */
    class DetailsMoreListAdapter extends BaseAdapter {
        LayoutInflater mInflater = null;
        private Context context;
        private List<ProductBean> productList;
        private int index;

        public DetailsMoreListAdapter(Context context, List<ProductBean> productList, int index) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.productList = productList;
            this.index = index;
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_order_more_count, null);
                viewHolder.mMoreImg = (ImageView) convertView.findViewById(R.id.order_more_list_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                    // orderList here is the fragment's field, read by index when the thumbnail is
                    // tapped.
                    intent.putExtra("orderId", orderList.get(index).orderId);
                    startActivity(intent);
                }
            });
            Glide.with(getActivity())
                    .load(productList.get(position).goodsImgSmall)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.mMoreImg);
            return convertView;
        }
    }

    /**
     * Shared by both adapters: the order row fills every field except mMoreImg, and a thumbnail
     * cell fills only mMoreImg.
     */
    class ViewHolder {
        private TextView mTitleTv;
        private TextView mOrderSnTv;
        private TextView mOrderStatusTv;
        private TextView mTotalPriceTv;
        private TextView mShippingPriceTv;
        private TextView mProductCountTv;
        private TextView mMainBtn;
        private TextView mSecondaryBtn;
        private RelativeLayout mLessListLayout;
        private HorizontalScrollView mMoreListLayout;
        private ImageView mMoreImg;
        private ImageView mOrderProductImg;
        private MyGridView mMoreList;
    }

    /**
     * index is the order's position in orderList when the dialog was opened. The list is fetched again
     * only when the request succeeds.
     */
    private void completeOrder(int index) {
        // The order id is read when OK is tapped, so index must still point at the same order at
        // that moment.
        HttpRequest.completeOrder(userId, token, String.valueOf(orderList.get(index).orderId), new BaseObject(), new HttpManager.ResultCallback<BaseObject>() {
            @Override
            public void onResponse(BaseObject data) {
                getOrderList();
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Checks the action, then refetches only for code 0; any other code is ignored.
     */
    private BroadcastReceiver weChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals("key_on_wechat_pay_result", action)) {
                // getIntExtra falls back to 0, so a broadcast without this extra also refetches.
                int code = intent.getIntExtra(KEY_WECHAT_PAY_RESULT, 0);
                switch (code) {
                    case 0://支付成功
                        getOrderList();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stops calling getOrderList once
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(weChatReceiver);
    }

    /**
     * Shows a centred dialog asking to confirm receipt for the order at index. Cancel only
     * dismisses; OK calls completeOrder and dismisses at once, without waiting for the reply.
     */
    private void showOrderConfirmDialog(final int index) {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_address, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
        // Reads the params that setContentView attached, so this must follow it, and widens the
        // content to the screen's pixel width.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
        final TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        final TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
        final TextView mInfoEt = (TextView) contentView.findViewById(R.id.dialog_content);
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
                completeOrder(index);
                bottomDialog.dismiss();
            }
        });
    }


    /**
     * Shows the shipping name, number and phone of the order at index in the same dialog layout,
     * with the buttons relabelled: mCancelBtn closes, and mOkBtn dials the shipping phone.
     */
    private void showDialog(final int index) {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_address, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
        final TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        final TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
        final TextView mInfoEt = (TextView) contentView.findViewById(R.id.dialog_content);
        // Stores an empty string back into the order itself, so the text shows nothing for a
        // missing value and the dial button can test for emptiness; the change lasts until the
        // next fetch replaces the list.
        if(TextUtils.isEmpty(orderList.get(index).shippingMobile)||orderList.get(index).shippingMobile==null){
            orderList.get(index).shippingMobile = "";
        }
        if(TextUtils.isEmpty(orderList.get(index).shippingCode)||orderList.get(index).shippingCode==null){
            orderList.get(index).shippingCode = "";
        }
        mInfoEt.setText("物流名称：" + orderList.get(index).shippingName + "\n物流单号：" + orderList.get(index).shippingCode + "\n物流电话：" + orderList.get(index).shippingMobile);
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
                // With no phone number the button only closes the dialog.
                if (!TextUtils.isEmpty(orderList.get(index).shippingMobile)) {
                    call(index);
                }
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    public void call(int index) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + orderList.get(index).shippingMobile);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Puts size thumbnails in one row: each column is dip2px(70) wide with dip2px(10) spacing, and
     * the grid is dip2px(80) per item minus one dip2px(10). Example: size 3 gives 3 × 80 − 10 =
     * 230 in dp terms, exactly three 70 columns plus two 10 gaps. NO_STRETCH with numColumns equal
     * to size keeps each column at its set width, so a wide row scrolls inside the
     * HorizontalScrollView.
     */
    public void horizontal_layout(MyGridView gridview, int size) {
        int allWidth = Until.dip2px(getActivity(), 80) * size - Until.dip2px(getActivity(), 10);
        int ItemWidth = Until.dip2px(getActivity(), 70);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(ItemWidth);
        gridview.setHorizontalSpacing(Until.dip2px(getActivity(), 10));
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(size);
    }
}
