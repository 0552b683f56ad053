/*
 * Shows one product and lets the user buy it or add it to the cart. initView reads goodsId from
 * the intent and sets up the views. It then calls getDetailInfo, whose callback replaces the
 * placeholder productBean and fills the banner, title, price, weight and content images. The buy
 * and cart buttons store intentType and open the quantity dialog from showBottom. Confirming there
 * calls addTrolley, whose callback reads goodsNum and intentType to open the order screen or show
 * a toast. The two menu dialogs and the bottom-bar buttons lead to chat, login, the main screen or
 * search.
 */
package com.elrera.bbbsp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.GlideImageLoader;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.FadingScrollView;
import com.elrera.bbbsp.view.NoDoubleClickListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/**
 * Every click on the bar buttons goes through onClick. The dialogs attach their own anonymous
 * listeners.
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mDetailTitle, mDetailPrice, mDetailWeight;
    private FadingScrollView mScroll;
    private RelativeLayout mTitleBar, mTransparentTitleBar, mTitleLayout;
    private View mActionBar;
    private Banner mDetailBanner;
    private LinearLayout mContentView;
    private SharedPreferences info;

    /**
     * Glide shows default_product while an image loads and if it fails. The dialog thumbnail and
     * every content image use these options.
     */
    RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.default_product)
            .error(R.drawable.default_product);
    /**
     * goodsNum is the purchase quantity. Dialog controls keep it at 1 or more.
     */
    private int goodsId, goodsNum = 1;
    /**
     * Holds an empty ProductBean from initView until the detail request returns. The buy and cart
     * buttons check its goodsId before opening the dialog.
     */
    private ProductBean productBean;
    /**
     * Banner image URLs. setDetailContent appends to this list, and the shown code never clears
     * it.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Read from the "userInfo" preferences in initView and read again when the dialog is
     * confirmed, so a login made after this screen opened is used.
     */
    private String userId, token;
    /**
     * Set by the to_buy and add_trolley clicks before showBottom. It is read only in addTrolley's
     * response callback. Both values post to the cart first.
     */
    private int intentType;//0:立即购买  1:加入购物车

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws. initView needs
        // the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_details);
        initView();
    }

    @Override
    public void onClick(View v) {
        // The plain ids and the _round ids trigger the same actions.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.more_menu:
                showMenu();
                break;
            case R.id.back_btn_round:
                finish();
                break;
            case R.id.more_menu_round:
                showMenu();
                break;
            case R.id.to_choose_address:
                showAddressMenu();
                break;
            case R.id.to_kefu:
                // Chat needs a login and a passing Until.checkNet. If checkNet returns false,
                // nothing more happens here.
                if (MyApplication.IS_LOGIN) {
                    if (Until.checkNet(this)) {
                        // The contact comes from the static userName and groupId on
                        // AliyunImHelper.
                        EServiceContact contact = new EServiceContact(AliyunImHelper.userName, AliyunImHelper.groupId);
                        Intent intent = AliyunImHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showShortToast("请先登录");
                    // Unlike the message entry in showMenu, this path does not finish the detail
                    // screen, so the user comes back to it after logging in.
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.to_trolley:
                // setFlags replaces any other intent flags with REORDER_TO_FRONT. Extra type 1
                // goes to MainActivity, while the menu's home entry sends 0. finish removes this
                // screen from the stack.
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("type", 1));
                finish();
                break;
            case R.id.to_buy:
                intentType = 0;
                // The dialog opens only after the detail response has replaced the placeholder
                // bean.
                if (productBean.goodsId > 0) {
                    showBottom();
                }
                break;
            case R.id.add_trolley:
                intentType = 1;
                if (productBean.goodsId > 0) {
                    showBottom();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom sheet as wide as the screen and 400dp tall. It fills a list with eight rows,
     * each a label followed by a divider line.
     */
    private void showAddressMenu() {
        final Dialog menuDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_address, null);
        menuDialog.setContentView(contentView);
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = Until.dip2px(this, 400);
        contentView.setLayoutParams(layoutParams);
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        menuDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        LinearLayout mAddressList = (LinearLayout) contentView.findViewById(R.id.dialog_choose_address_list);
        String s = "";
        for (int i = 0; i < 8; i++) {
            TextView tv = new TextView(this);
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's selectableItemBackground to a resource id and then reads its
            // drawable, so each row shows the platform's touch feedback.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            int[] attribute = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
            Drawable drawableFromTheme = typedArray.getDrawable(0);
            tv.setBackgroundDrawable(drawableFromTheme);
            // Each label is the loop index 0 to 7.
            tv.setText(s + i);
            tv.setTextSize(14);
            tv.setClickable(true);
            tv.setLineSpacing(0, 1);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setPadding(Until.dip2px(this, 16), Until.dip2px(this, 15), Until.dip2px(this, 16), Until.dip2px(this, 15));
            mAddressList.addView(tv);
            View view = new View(this);
            // The divider is 0.5dp high with 16dp side margins, the same as the text's horizontal
            // padding.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Until.dip2px(this, 0.5f));
            lp.setMargins(Until.dip2px(this, 16), 0, Until.dip2px(this, 16), 0);
            view.setLayoutParams(lp);
            view.setBackgroundColor(getResources().getColor(R.color.linesColor));
            mAddressList.addView(view);
            menuDialog.show();
        }
    }

    /**
     * Opens a popup in the top-right corner with close, message, home and search entries.
     */
    private void showMenu() {
        final Dialog menuDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_buy_menu, null);
        menuDialog.setContentView(contentView);
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        contentView.setLayoutParams(layoutParams);
        menuDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        menuDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
        ImageView mCloseDialog = (ImageView) contentView.findViewById(R.id.close_menu);
        RelativeLayout mMessage = (RelativeLayout) contentView.findViewById(R.id.message);
        RelativeLayout mMain = (RelativeLayout) contentView.findViewById(R.id.main);
        RelativeLayout mSearch = (RelativeLayout) contentView.findViewById(R.id.search);

        // The unread badge is added only when logged in, because it needs the IM kit's unread
        // count. It is bound to the message row.
        if (MyApplication.IS_LOGIN) {
            YWIMKit mIMKit = AliyunImHelper.getInstance().getIMKit();
            int unreadCount = mIMKit.getUnreadCount();
            QBadgeView qBadgeView = new QBadgeView(this);
            qBadgeView.bindTarget(mMessage).setBadgeNumber(unreadCount).setBadgeTextSize(13, true)
                    .setBadgeGravity(Gravity.END | Gravity.CENTER)
                    .setGravityOffset(16, 0, true)
                    .setShowShadow(false)
                    .setBadgeBackgroundColor(getResources().getColor(R.color.newRed))
                    .setBadgePadding(2, true);
        }

        menuDialog.show();
        mCloseDialog.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                menuDialog.dismiss();
            }
        });
        mMessage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Each entry dismisses the popup first. Without a login, the message entry shows a
                // toast, opens login and finishes this screen.
                menuDialog.dismiss();
                if (MyApplication.IS_LOGIN) {
                    EServiceContact contact = new EServiceContact(AliyunImHelper.userName, AliyunImHelper.groupId);
                    Intent intent = AliyunImHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast("请先登录");
                    startActivity(new Intent(DetailsActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        mMain.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                menuDialog.dismiss();
                // addFlags keeps any existing flags, unlike setFlags in the to_trolley case. Type
                // 0 is passed to MainActivity.
                startActivity(new Intent(DetailsActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("type", 0));
                finish();
            }
        });
        mSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                menuDialog.dismiss();
                // Search replaces this screen: it starts SearchActivity and finishes.
                startActivity(new Intent(DetailsActivity.this, SearchActivity.class));
                finish();
            }
        });
    }

    /**
     * Builds the quantity dialog shared by buy-now and add-to-cart. Only intentType, checked after
     * confirm, tells the two apart.
     */
    private void showBottom() {
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_buy_detail, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        ImageView mCloseDialog = (ImageView) contentView.findViewById(R.id.dia_close);
        TextView mConfirmBtn = (TextView) contentView.findViewById(R.id.confirm_btn);
        final TextView mNameTv = (TextView) contentView.findViewById(R.id.detail_name);
        final TextView mPriceTv = (TextView) contentView.findViewById(R.id.detail_price);
        final TextView mFormatTv = (TextView) contentView.findViewById(R.id.detail_format);
        final EditText mCountTv = (EditText) contentView.findViewById(R.id.edit_count);
        final RelativeLayout mAdd = (RelativeLayout) contentView.findViewById(R.id.add);
        final RelativeLayout mReduce = (RelativeLayout) contentView.findViewById(R.id.reduce);
        ImageView mImage = (ImageView) contentView.findViewById(R.id.detail_img);
        final ImageView mReduceImg = (ImageView) contentView.findViewById(R.id.reduce_img);

        // The prefix is four characters and a space. The span from 0 to 4 colours only those four
        // characters red and leaves the space and the name in the default colour.
        if (productBean.isPresell == 1) {
            SpannableStringBuilder style = new SpannableStringBuilder("预售商品 " + productBean.goodsName);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNameTv.setText(style);
        } else {
            mNameTv.setText(productBean.goodsName);
        }
        // The price gets a "¥ " prefix and the weight a "g/件" suffix, the same as on the detail
        // page.
        mPriceTv.setText("¥ " + productBean.goodsPrice);
        mFormatTv.setText(productBean.weight + "g/件");
        // The thumbnail uses only the first product image.
        if (productBean.goodsImgs.size() > 0) {
            Glide.with(this)
                    .load(productBean.goodsImgs.get(0))
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mImage);
        }
        // goodsNum is an activity field, so the dialog reopens with the last chosen quantity and
        // starts at 1. The cursor goes to the end of the number.
        mCountTv.setText(String.valueOf(goodsNum));
        mCountTv.setSelection(mCountTv.getText().length());

        // Disables reduce and greys its icon at the starting count, because the count must not go
        // below 1.
        if (goodsNum <= 1) {
            mReduce.setEnabled(false);
            mReduceImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_deduct_gray));
        }

        bottomDialog.show();
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher keeps the text a whole number from 1 to 2147483647, so
                // Integer.valueOf can read it. At 2147483647 the count stays where it is.
                goodsNum = Integer.valueOf(mCountTv.getText().toString());
                if (goodsNum < Integer.MAX_VALUE) {
                    goodsNum += 1;
                }
                mCountTv.setText(String.valueOf(goodsNum));
                mCountTv.setSelection(mCountTv.getText().length());
            }
        });
        // Reduce has no lower bound of its own and relies on being disabled at 1. For example,
        // text "3" gives 2, so reduce stays enabled with the black icon. Text "2" gives 1, which
        // disables it and turns the icon grey.
        mReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsNum = Integer.valueOf(mCountTv.getText().toString());
                goodsNum -= 1;
                if (goodsNum <= 1) {
                    mReduce.setEnabled(false);
                    mReduceImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_deduct_gray));
                } else {
                    mReduce.setEnabled(true);
                    mReduceImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_deduct_black));
                }
                mCountTv.setText(String.valueOf(goodsNum));
                mCountTv.setSelection(mCountTv.getText().length());
            }
        });

        // The watcher is added after the initial setText, so that first value does not go through
        // it.
        mCountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field, 0 or a number too large for an int is reset to "1". The
                // setText call re-enters this watcher with "1", which sets goodsNum to 1.
                // setSelection(1) puts the cursor after that single digit.
                if (!s.toString().equals("") && s != null && new BigDecimal(s.toString()).compareTo(BigDecimal.ONE) >= 0
                        && new BigDecimal(s.toString()).compareTo(new BigDecimal(Integer.MAX_VALUE)) <= 0) {
                    // The BigDecimal comparisons run before Integer.valueOf, so a number such as
                    // "3000000000" takes the reset branch instead of failing to parse.
                    goodsNum = Integer.valueOf(s.toString());
                } else {
                    goodsNum = 1;
                    mCountTv.setText("1");
                    mCountTv.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the reset above and the setText calls in add
                // and reduce. It keeps the reduce button disabled and grey whenever goodsNum is 1 or
                // less.
                if (goodsNum <= 1) {
                    mReduce.setEnabled(false);
                    mReduceImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_deduct_gray));
                } else {
                    mReduce.setEnabled(true);
                    mReduceImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_deduct_black));
                }
            }
        });

        // The close button only dismisses the dialog. goodsNum keeps the value last typed or
        // stepped to.
        mCloseDialog.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                bottomDialog.dismiss();
            }
        });
        mConfirmBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The count is read from the field again. Without a login, no request is sent and
                // only the login screen opens. The dialog is dismissed in both cases.
                goodsNum = Integer.valueOf(mCountTv.getText().toString());
                if (MyApplication.IS_LOGIN) {
                    // The credentials are read again here, so a login done after initView is used
                    // in the request.
                    userId = info.getString("userId", "");
                    token = info.getString("token", "");
                    addTrolley();
                } else {
                    startActivity(new Intent(DetailsActivity.this, LoginActivity.class));
                }
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Posts the goodsId from the intent and the chosen goodsNum with the stored credentials. The
     * callback handles only code 0, and onFinish does nothing.
     */
    private void addTrolley() {
        HttpRequest.addTrolley(userId, token, String.valueOf(goodsId), String.valueOf(goodsNum), new BaseObject(), new HttpManager.ResultCallback<BaseObject>() {
            @Override
            public void onResponse(BaseObject data) {
                if (data.code == 0) {
                    if (intentType == 0) {
                        // The price goes through String.valueOf into BigDecimal, so the
                        // multiplication is exact in decimal. For example, 12.9 times 3 gives
                        // 38.7, which is then turned back into a double for the intent extra.
                        BigDecimal price = new BigDecimal(String.valueOf(productBean.goodsPrice));
                        Double totalPrice = price.multiply(BigDecimal.valueOf(goodsNum)).doubleValue();
                        // The order screen gets a one-item list whose ProductBean carries only
                        // goodsId and count. ArrayList is Serializable, so the cast lets putExtra
                        // store it.
                        List<ProductBean> goodsIdList = new ArrayList<>();
                        ProductBean product = new ProductBean();
                        product.goodsId = productBean.goodsId;
                        product.count = goodsNum;
                        goodsIdList.add(product);
                        startActivity(new Intent(DetailsActivity.this, ConfirmOrderActivity.class).putExtra("totalPrice", totalPrice).putExtra("goodsList", (Serializable) goodsIdList));
                    } else {
                        // For add-to-cart the user only sees a toast and stays on this screen.
                        ToastUtil.showShortToast("已添加至购物车");
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Asks for the product by id. Only a non-null response replaces productBean and fills the
     * views. Otherwise the placeholder stays and the buy buttons stay blocked.
     */
    private void getDetailInfo(int goodsId) {
        HttpRequest.getProductInfo(String.valueOf(goodsId), new ProductBean(), new HttpManager.ResultCallback<ProductBean>() {
            @Override
            public void onResponse(ProductBean data) {
                if (data != null) {
                    productBean = data;
                    setDetailContent();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void setDetailContent() {
        // Without a null check here, a missing image list would throw. An empty one leaves the
        // banner with no pages.
        if (productBean.goodsImgs != null && productBean.goodsImgs.size() > 0) {
            images.addAll(productBean.goodsImgs);
        }
        setBanner();

        if (productBean.isPresell == 1) {
            SpannableStringBuilder style = new SpannableStringBuilder("预售商品 " + productBean.goodsName);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mDetailTitle.setText(style);
        } else {
            mDetailTitle.setText(productBean.goodsName);
        }
        mDetailPrice.setText("¥ " + productBean.goodsPrice);
        mDetailWeight.setText(productBean.weight + "g/件");
        // Adds one ImageView to mContentView for each content image, in list order.
        if (productBean.contentImgs != null && productBean.contentImgs.size() > 0) {
            for (int i = 0; i < productBean.contentImgs.size(); i++) {
                ImageView imageView = new ImageView(this);
                // Each view shows default_product first. adjustViewBounds lets its height follow
                // the loaded image's aspect ratio.
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_product));
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(this)
                        .load(productBean.contentImgs.get(i))
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
                mContentView.addView(imageView);
            }
        }
    }

    /**
     * Configures the banner with the images collected above. start is called last, after all the
     * settings.
     */
    private void setBanner() {
        mDetailBanner.setBannerStyle(1);
        mDetailBanner.setImageLoader(new GlideImageLoader(R.drawable.default_product));
        mDetailBanner.setImages(images);
        mDetailBanner.setBannerAnimation(Transformer.Default);
        // Autoplay is off, and a click on the banner does nothing.
        mDetailBanner.isAutoPlay(false);
        mDetailBanner.setIndicatorGravity(6);
        mDetailBanner.setOffscreenPageLimit(1);
        mDetailBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        mDetailBanner.start();
    }

    private void initView() {
        // Falls back to goods id 1 when the intent has no "goodsId" extra.
        goodsId = getIntent().getIntExtra("goodsId", 1);
        info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        mContentView = (LinearLayout) findViewById(R.id.detail_content);
        mScroll = (FadingScrollView) findViewById(R.id.scrolls);
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        mTransparentTitleBar = (RelativeLayout) findViewById(R.id.transparent_title_bar);
        mDetailTitle = (TextView) findViewById(R.id.title);
        mDetailPrice = (TextView) findViewById(R.id.price);
        mDetailWeight = (TextView) findViewById(R.id.weight);
        mActionBar = findViewById(R.id.action_bar);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mDetailBanner = (Banner) findViewById(R.id.detail_banner);

        // The banner height is set from Until.getScreenWidth passed through Until.dip2px.
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) mDetailBanner.getLayoutParams();
        Params.height = Until.dip2px(this, Until.getScreenWidth(this));
        mDetailBanner.setLayoutParams(Params);

        // The scroll view gets the action bar, both title bars and the banner as its fading height
        // view.
        mScroll.setView(mActionBar, mTitleBar, mTransparentTitleBar);
        mScroll.setFadingHeightView(mDetailBanner);
        // The solid action and title bars start fully transparent, and the transparent title bar
        // starts fully visible.
        mActionBar.setAlpha(0);
        mTitleBar.setAlpha(0);
        mTransparentTitleBar.setAlpha(1);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.back_btn_round).setOnClickListener(this);
        findViewById(R.id.more_menu).setOnClickListener(this);
        findViewById(R.id.more_menu_round).setOnClickListener(this);
        findViewById(R.id.to_choose_address).setOnClickListener(this);
        findViewById(R.id.to_kefu).setOnClickListener(this);
        findViewById(R.id.to_trolley).setOnClickListener(this);
        findViewById(R.id.to_buy).setOnClickListener(this);
        findViewById(R.id.add_trolley).setOnClickListener(this);
        // The placeholder lets onClick read goodsId before the detail response arrives.
        productBean = new ProductBean();

        // On Lollipop and later, content is laid out behind a transparent status bar with
        // light-status-bar flags. On older versions the title layout is given a fixed 55dp height
        // with a new RelativeLayout.LayoutParams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Until.dip2px(this, 55));
            mTitleLayout.setLayoutParams(layoutParams);
        }

        // The request goes out last, after every view it fills has been looked up and the
        // placeholder bean is in place.
        getDetailInfo(goodsId);
    }
}
