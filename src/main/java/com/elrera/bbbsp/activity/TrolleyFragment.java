/*
 * Shows the user's shopping cart as a list with a checkbox and quantity controls on each row, and
 * a bottom bar with the chosen item count and total. getTrolleyList loads the cart from the server
 * into trolleyList and builds checkStates, a parallel list of selection, count and price entries
 * kept at the same indices. The adapter reads row content from the first list and checkbox state
 * from the second. Checking, select-all, quantity edits and deletes update checkStates, then
 * recompute totals and button states through setCountAndPrice, btnIsEnadle and btnIsFalseEnadle.
 * Edit mode turns the pay button into a delete of the chosen rows; otherwise the chosen goods and
 * the total go to ConfirmOrderActivity, while logout and login broadcasts, MainActivity's refresh
 * callback and tab visibility clear or reload the list.
 */
package com.elrera.bbbsp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.Response.TrolleyChooseBean;
import com.elrera.bbbsp.Response.TrolleyListModel;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.view.MyListView;
import com.elrera.bbbsp.view.NoDoubleClickListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own OnClickListener, so the edit, select-all and pay controls share one onClick that
 * dispatches on the view id.
 */
public class TrolleyFragment extends Fragment implements View.OnClickListener {

    private MyListView mTrolleyList;
    private TextView mToEditBtn;
    private CheckBox mTrolleyChooseAll;
    private TrolleyListAdapter trolleyListAdapter;
    private RelativeLayout mDefaultPriceLayout;
    private RelativeLayout mBottomLayout;
    private TextView mTrolleyToPayBtn;
    private TextView mTrolleyCount;
    private TextView mTrolleyPrice;
    /**
     * Total of the chosen entries as last computed by setCountAndPrice, and the value handed to
     * ConfirmOrderActivity. It stays null until the adapter constructor's first btnIsEnadle call
     * runs setCountAndPrice.
     */
    private Double orderPrice;

    /**
     * Entry i describes the same cart row as trolleyList entry i, so every add and remove in this
     * class touches both lists together. Its price is the row's line total, not a unit price.
     */
    private List<TrolleyChooseBean> checkStates = new ArrayList<>();
    /**
     * Read both by onClick and by the adapter's getView, which picks each row's default or edit
     * layout from it.
     */
    private Boolean edit_status = false;
    /**
     * The adapter holds this same list object, so the fragment clears and refills it in place and
     * then notifies the adapter. Assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<ProductBean> trolleyList = new ArrayList<>();

    /**
     * The "userInfo" preferences that userId and token are reread from before each fetch.
     */
    private SharedPreferences info;
    private String userId;
    private String token;

    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Acts only when rows are loaded, and clears both parallel lists together so the
            // adapter never binds a row without its matching check state.
            if(trolleyList.size()>0){
                trolleyList.clear();
                checkStates.clear();
                trolleyListAdapter.notifyDataSetChanged();
                // As for an empty cart, the bottom bar with its totals and pay button goes too.
                mBottomLayout.setVisibility(View.GONE);
                mToEditBtn.setVisibility(View.GONE);
            }
        }
    };

    private boolean isfirst = true;
    /**
     * Registered for the login action. It rereads userId and token from info and reloads the cart,
     * so it depends on onViewCreated having assigned info.
     */
    BroadcastReceiver changeUiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            userId = info.getString("userId", "");
            token = info.getString("token", "");
            getTrolleyList();
        }
    };

    /**
     * MainActivity receives an implementation in onCreateView; OnMainDataRefreshListener
     * implements it by reloading the cart.
     */
    public interface TrolleyDataRefreshListener {
        public void onRefresh();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_trolley, null);
        initView(contentView);
        // Each newly created view hands MainActivity a fresh listener bound to this fragment
        // instance.
        MainActivity.setTrolleyDataRefreshListener(new OnMainDataRefreshListener());
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any fetch, because every getTrolleyList caller reads the credentials
        // from info.
        info = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // The adapter constructor runs btnIsEnadle and btnIsFalseEnadle, which use views found by
        // initView, so the adapter can only be built once onCreateView has run.
        trolleyListAdapter = new TrolleyListAdapter(trolleyList);
        mTrolleyList.setAdapter(trolleyListAdapter);

        // Only a logged-in user's cart is fetched. Otherwise the list stays empty until the login
        // broadcast or a later visible hint triggers a load.
        if (MyApplication.IS_LOGIN) {
            userId = info.getString("userId", "");
            token = info.getString("token", "");
            MyApplication.loadingDialog.show();
            getTrolleyList();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.mContext = getActivity();
        // Both receivers go through LocalBroadcastManager, so only broadcasts sent inside the app
        // reach them. They stay registered from here until onDestroy, across view recreation.
        IntentFilter logoutFilter = new IntentFilter(
                "logout.broadcast.action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver, logoutFilter);

        IntentFilter filter = new IntentFilter(
                "jason.broadcast.loginAction");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeUiReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeUiReceiver);
    }

    /**
     * Refetches every time the tab becomes visible while logged in. This reads info, which is only
     * assigned in onViewCreated; before that, onViewCreated's own fetch loads the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && MyApplication.IS_LOGIN && info != null) {
            userId = info.getString("userId", "");
            token = info.getString("token", "");
            getTrolleyList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_edit:
                // Toggling only flips the flag and the bar labels. notifyDataSetChanged then makes
                // getView swap every row between its default and edit layouts. The price layout
                // becomes INVISIBLE rather than GONE, so it keeps its space in the bar.
                if (edit_status) {
                    edit_status = false;
                    mToEditBtn.setText("编辑");
                    mDefaultPriceLayout.setVisibility(View.VISIBLE);
                    mTrolleyToPayBtn.setText("去付款");
                    trolleyListAdapter.notifyDataSetChanged();
                } else {
                    edit_status = true;
                    mToEditBtn.setText("完成");
                    mDefaultPriceLayout.setVisibility(View.INVISIBLE);
                    mTrolleyToPayBtn.setText("删除所选");
                    trolleyListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.trolley_choose_all:
                // This runs from a click listener, not a checked-change listener, so the
                // setChecked calls in btnIsFalseEnadle and deleteTrolleyGoods never trigger
                // selectAll or cancelAll. By the time onClick runs, isChecked already holds the
                // state the user just set.
                if (mTrolleyChooseAll.isChecked()) {
                    selectAll();
                } else {
                    cancelAll();
                }
                break;
            case R.id.trolley_to_pay:
                // The same button confirms a delete in edit mode and starts payment otherwise.
                // btnIsEnadle disables it while no row is chosen.
                if (edit_status) {
                    showDialog();
                } else {
                    // Builds new ProductBean objects that carry only the goodsId and count of the
                    // chosen rows. Example: row A (count 2, chosen) and row B (count 1, not
                    // chosen) give a one-element list holding A's id with count 2.
                    List<ProductBean> payList = new ArrayList<ProductBean>();
                    for (int i = 0; i < checkStates.size(); i++) {
                        if (checkStates.get(i).isChoose) {
                            ProductBean product = new ProductBean();
                            product.goodsId = checkStates.get(i).goodsId;
                            product.count = checkStates.get(i).count;
                            payList.add(product);
                        }
                    }
                    // The cast selects the Serializable overload of putExtra. ArrayList is
                    // serializable, and ProductBean must be too for the extra to be written.
                    startActivity(new Intent(getActivity(), ConfirmOrderActivity.class).putExtra("totalPrice", orderPrice).putExtra("goodsList", (Serializable) payList));
                }
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // Confirmation for deleting the chosen rows. It reuses the dialog_confirm_address layout
        // and replaces its texts.
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_address, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The dialog is widened to the full screen width. The back key cancels it, but a tap
        // outside does not.
        layoutParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
        TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
        TextView mDialogContent = (TextView) contentView.findViewById(R.id.dialog_content);
        mDialogContent.setText("确定删除所选商品？");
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
                // delete only sends the request. Rows leave the list later, when
                // deleteTrolleyGoods receives a success code.
                delete();
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Each response fully replaces both lists and every new entry starts unchosen, so any
     * selection made before a reload is lost.
     */
    private void getTrolleyList() {
        HttpRequest.getTrolleyList(userId, token, new TrolleyListModel(), new HttpManager.ResultCallback<TrolleyListModel>() {

            @Override
            public void onResponse(TrolleyListModel data) {
                trolleyList.clear();
                checkStates.clear();
                // A null or empty cart hides the bottom bar and the edit button and disables
                // select-all and pay.
                if (data.trolleyList == null || data.trolleyList.size() <= 0) {
                    mBottomLayout.setVisibility(View.GONE);
                    mToEditBtn.setVisibility(View.GONE);
                    mTrolleyChooseAll.setEnabled(false);
                    mTrolleyToPayBtn.setEnabled(false);
                    if (!isfirst) {
                        trolleyListAdapter.notifyDataSetChanged();
                    }
                } else {
                    trolleyList.addAll(data.trolleyList);
                    for (int i = 0; i < trolleyList.size(); i++) {
                        // Selection starts as false, and the price copied from goodsPrice is the
                        // row's line total.
                        TrolleyChooseBean troBean = new TrolleyChooseBean(trolleyList.get(i).goodsId, trolleyList.get(i).count, false, trolleyList.get(i).goodsPrice);
                        checkStates.add(troBean);
                    }
                    // With every entry unchosen, btnIsEnadle disables pay and zeroes the totals
                    // through setCountAndPrice, and btnIsFalseEnadle unchecks select-all.
                    btnIsEnadle();
                    btnIsFalseEnadle();
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mTrolleyChooseAll.setEnabled(true);
                    mToEditBtn.setVisibility(View.VISIBLE);
                }
                // Runs in both branches, so after an empty response the list clears on screen and
                // the totals read 0.
                trolleyListAdapter.notifyDataSetChanged();
                setCountAndPrice();

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Local rows are removed only when the server answers with code 0. Any other code leaves both
     * lists, the selection and edit mode as they were.
     */
    private void deleteTrolleyGoods(List<String> list) {
        HttpRequest.deleteTrolleyGoods(userId, token, list, new BaseObject(), new HttpManager.ResultCallback<BaseObject>() {

            @Override
            public void onResponse(BaseObject data) {
                if (data.code == 0) {
                    // Removes the chosen entries from both lists at the same index. i-- makes the
                    // loop re-examine the slot the next entry shifted into. Example: [A, B, C]
                    // with A and B chosen. At i=0, A is removed, giving [B, C], and i goes back to
                    // -1. At i=0 again, B is removed, giving [C]. C is not chosen and stays.
                    for (int i = 0; i < checkStates.size(); i++) {

                        if (checkStates.get(i).isChoose) {
                            checkStates.remove(i);
                            trolleyList.remove(i);
                            i--;
                        }
                    }
                    // Emptying the cart also leaves edit mode and restores the labels, and it
                    // disables the controls that only apply to rows.
                    if (checkStates.size() <= 0 || trolleyList.size() <= 0) {
                        mBottomLayout.setVisibility(View.GONE);
                        edit_status = false;
                        mToEditBtn.setText("编辑");
                        mDefaultPriceLayout.setVisibility(View.VISIBLE);
                        mTrolleyToPayBtn.setText("去付款");
                        trolleyListAdapter.notifyDataSetChanged();
                        mTrolleyToPayBtn.setEnabled(false);
                        mTrolleyChooseAll.setChecked(false);
                        mTrolleyChooseAll.setEnabled(false);
                        mToEditBtn.setVisibility(View.GONE);
                    } else {
                        // Every remaining row was unchosen, so pay is disabled and select-all
                        // unchecked, while select-all stays usable.
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mTrolleyToPayBtn.setEnabled(false);
                        mTrolleyChooseAll.setChecked(false);
                        mTrolleyChooseAll.setEnabled(true);
                        mToEditBtn.setVisibility(View.VISIBLE);
                    }
                    setCountAndPrice();
                    trolleyListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                
            }
        });
    }

    /**
     * Sets the state before any data arrives: pay disabled, select-all unchecked and disabled,
     * edit hidden. getTrolleyList turns these on once rows exist, and all three controls report to
     * this fragment's onClick.
     */
    private void initView(View v) {
        mTrolleyList = (MyListView) v.findViewById(R.id.trolley_list);
        mToEditBtn = (TextView) v.findViewById(R.id.to_edit);
        mTrolleyChooseAll = (CheckBox) v.findViewById(R.id.trolley_choose_all);
        mDefaultPriceLayout = (RelativeLayout) v.findViewById(R.id.default_price_layout);
        mBottomLayout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
        mTrolleyToPayBtn = (TextView) v.findViewById(R.id.trolley_to_pay);
        mTrolleyCount = (TextView) v.findViewById(R.id.trolley_count);
        mTrolleyPrice = (TextView) v.findViewById(R.id.trolley_price);
        mTrolleyToPayBtn.setEnabled(false);
        mTrolleyChooseAll.setChecked(false);
        mTrolleyChooseAll.setEnabled(false);
        mToEditBtn.setVisibility(View.GONE);
        mToEditBtn.setOnClickListener(this);
        mTrolleyChooseAll.setOnClickListener(this);
        mTrolleyToPayBtn.setOnClickListener(this);
    }

    /**
     * Adds up only the chosen entries. Prices are added without multiplying by count, because each
     * price is already the row's total. Each Double goes through toString into BigDecimal, so 0.1
     * plus 0.2 gives exactly 0.3 rather than the double sum 0.30000000000000004. With nothing
     * chosen, the bar shows a count of 0 and ¥0.0.
     */
    private void setCountAndPrice() {
        BigDecimal price = BigDecimal.valueOf(0.0);
        int count = 0;
        if (checkStates.size() > 0) {
            for (int i = 0; i < checkStates.size(); i++) {
                if (checkStates.get(i).isChoose) {
                    price = new BigDecimal(checkStates.get(i).price.toString()).add(price);
                    count += checkStates.get(i).count;
                }
            }
        }
        orderPrice = price.doubleValue();
        mTrolleyCount.setText("共计：" + count + "件");
        mTrolleyPrice.setText("¥" + orderPrice);
    }

    /**
     * Only sets the flags; btnIsEnadle then recomputes totals and the pay button. Select-all needs
     * no update because the user has just checked it.
     */
    private void selectAll() {
        for (int i = 0; i < checkStates.size(); i++) {
            checkStates.get(i).setChoose(true);
        }
        trolleyListAdapter.notifyDataSetChanged();
        btnIsEnadle();
    }

    /**
     * The mirror of selectAll. Clearing every flag leads btnIsEnadle to zero the totals and
     * disable pay.
     */
    private void cancelAll() {
        for (int i = 0; i < checkStates.size(); i++) {
            checkStates.get(i).setChoose(false);
        }
        trolleyListAdapter.notifyDataSetChanged();
        btnIsEnadle();
    }

    /**
     * Recomputes the totals first, then enables pay only when some entry is chosen. Example: flags
     * [false, true, false] disable pay at index 0 and enable it at index 1, then stop. An empty
     * list leaves the button as it was.
     */
    private void btnIsEnadle() {
        setCountAndPrice();
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.get(i).isChoose) {
                mTrolleyToPayBtn.setEnabled(true);
                break;
            } else {
                mTrolleyToPayBtn.setEnabled(false);
            }
        }
    }

    /**
     * Checks select-all only when every entry is chosen. Example: [true, true, true] reaches the
     * last index and checks it, while [true, false] unchecks it at index 1. An empty list leaves
     * the box as it was.
     */
    private void btnIsFalseEnadle() {
        for (int i = 0; i < checkStates.size(); i++) {
            if (!checkStates.get(i).isChoose) {
                mTrolleyChooseAll.setChecked(false);
                break;
            } else {
                if (i == checkStates.size() - 1) {
                    mTrolleyChooseAll.setChecked(true);
                }
            }
        }
    }

    /**
     * Each row holds two copies of the count controls, with and without the Plus suffix. getView,
     * changeTrolleyCount and setReduceEnable always update both copies together.
     */
    class ViewHolder {
        private TextView mTitleTv;
        private TextView mProductFormatTxt;
        private TextView mGoodsPriceTv;
        private CheckBox mChooseBtn;
        private RelativeLayout mDefaultLayout;
        private RelativeLayout mEditLayout;
        private RelativeLayout mAddProductBtn;
        private RelativeLayout mAddProductBtnPlus;
        private RelativeLayout mReduceProductBtn;
        private RelativeLayout mReduceProductBtnPlus;
        private TextView mProductCountEt;
        private TextView mProductCountEtPlus;
        private ImageView mTrolleyImg;
        private ImageView mReduceImg;
        private ImageView mReduceImgPlus;
    }

    /**
     * Binds rows from the list shared with the fragment, and checkbox state from checkStates at
     * the same position.
     */
    class TrolleyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private boolean flag = false;
        private List<ProductBean> list;
        /**
         * Working quantity shared by addCount, reduceCount and the count dialog. Each of them
         * reloads it before use, from the row or from the dialog text.
         */
        private int goodsNum;

        /**
         * Applies the button and select-all rules to whatever checkStates holds at construction.
         * It also sets the initial totals, which makes orderPrice non-null.
         */
        public TrolleyListAdapter(List<ProductBean> list) {
            mInflater = LayoutInflater.from(getActivity());
            this.list = list;
            btnIsEnadle();
            btnIsFalseEnadle();
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // The ViewHolder is cached in the view's tag, so a recycled row skips the findViewById
            // lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_trolley_list, null);
                viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.trolley_detail_title);
                viewHolder.mChooseBtn = (CheckBox) convertView.findViewById(R.id.trolley_choose_detail);
                viewHolder.mProductFormatTxt = (TextView) convertView.findViewById(R.id.product_format);
                viewHolder.mGoodsPriceTv = (TextView) convertView.findViewById(R.id.goods_price);
                viewHolder.mDefaultLayout = (RelativeLayout) convertView.findViewById(R.id.default_layout);
                viewHolder.mEditLayout = (RelativeLayout) convertView.findViewById(R.id.edit_layout);
                viewHolder.mAddProductBtn = (RelativeLayout) convertView.findViewById(R.id.add_porduct);
                viewHolder.mAddProductBtnPlus = (RelativeLayout) convertView.findViewById(R.id.add_porduct_plus);
                viewHolder.mReduceProductBtn = (RelativeLayout) convertView.findViewById(R.id.reduce_porduct);
                viewHolder.mReduceProductBtnPlus = (RelativeLayout) convertView.findViewById(R.id.reduce_porduct_plus);
                viewHolder.mProductCountEt = (TextView) convertView.findViewById(R.id.edit_count);
                viewHolder.mProductCountEtPlus = (TextView) convertView.findViewById(R.id.edit_count_plus);
                viewHolder.mReduceImg = (ImageView) convertView.findViewById(R.id.reduce_img);
                viewHolder.mReduceImgPlus = (ImageView) convertView.findViewById(R.id.reduce_img_plus);
                viewHolder.mTrolleyImg = (ImageView) convertView.findViewById(R.id.trolley_img);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Listeners are attached again on every bind. A recycled row would otherwise keep
            // callbacks that point at the position it showed before.
            viewHolder.mProductCountEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCountChangeDialog(viewHolder, list.get(position).count, position);
                }
            });
            viewHolder.mProductCountEtPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCountChangeDialog(viewHolder, list.get(position).count, position);
                }
            });
            // The non-Plus buttons read their position from the view tag, the Plus buttons from
            // the captured position; both hold this bind's position.
            viewHolder.mAddProductBtn.setTag(position);
            viewHolder.mAddProductBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    addCount(viewHolder, index);
                }
            });
            viewHolder.mAddProductBtnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCount(viewHolder, position);
                }
            });
            viewHolder.mReduceProductBtn.setTag(position);
            viewHolder.mReduceProductBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    reduceCount(viewHolder, index);
                }
            });
            viewHolder.mReduceProductBtnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reduceCount(viewHolder, position);
                }
            });

            // Tapping the image opens DetailsActivity for this row's goodsId.
            viewHolder.mTrolleyImg.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    startActivity(new Intent(getActivity(), DetailsActivity.class).putExtra("goodsId", list.get(position).goodsId));
                }
            });
            setReduceEnable(viewHolder, position);

            viewHolder.mTitleTv.setText(list.get(position).goodsName);
            viewHolder.mProductCountEt.setText(String.valueOf(list.get(position).count));
            viewHolder.mProductCountEtPlus.setText(String.valueOf(list.get(position).count));
            setReduceEnable(viewHolder, position);
            viewHolder.mProductFormatTxt.setText("规格：" + list.get(position).weight + "g/件");
            viewHolder.mGoodsPriceTv.setText("¥ " + list.get(position).goodsPrice);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_product)
                    .error(R.drawable.default_product);
            Glide.with(getActivity())
                    .load(list.get(position).goodsImgSmall)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.mTrolleyImg);


            // In edit mode the format text is made INVISIBLE rather than GONE, so the row keeps
            // its layout while the edit controls replace the default ones.
            if (edit_status) {
                viewHolder.mProductFormatTxt.setVisibility(View.INVISIBLE);
                viewHolder.mDefaultLayout.setVisibility(View.GONE);
                viewHolder.mEditLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mProductFormatTxt.setVisibility(View.VISIBLE);
                viewHolder.mDefaultLayout.setVisibility(View.VISIBLE);
                viewHolder.mEditLayout.setVisibility(View.GONE);
            }

            // Detaching the listener before setChecked matters on recycled rows. Otherwise the old
            // listener would write this position's state into the check state of the row the view
            // showed before.
            viewHolder.mChooseBtn.setOnCheckedChangeListener(null);
            viewHolder.mChooseBtn.setChecked(checkStates.get(position).isChoose);
            viewHolder.mChooseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updates the entry, recomputes the totals, pay button and select-all, then
                    // rebinds the list so every row reflects the change.
                    checkStates.get(position).setChoose(isChecked);
                    btnIsEnadle();
                    btnIsFalseEnadle();
                    notifyDataSetChanged();

                }
            });
            return convertView;
        }

        /**
         * Sends the new count for the row's goodsId. The local row changes only in the response
         * callback, using the count passed here.
         */
        private void changeTrolleyCount(final ViewHolder holder, final int count, final int index) {
            HttpRequest.changeTrolleyGoodsNum(userId, token, String.valueOf(trolleyList.get(index).goodsId), String.valueOf(count), new BaseObject(), new HttpManager.ResultCallback<BaseObject>() {

                @Override
                public void onResponse(BaseObject data) {
                    // goodsPrice holds the line total, so derive the unit price (rounded to the cent) and scale it to the new count
                    BigDecimal onePrice = new BigDecimal(String.valueOf(trolleyList.get(index).goodsPrice)).divide(new BigDecimal(trolleyList.get(index).count), 2, BigDecimal.ROUND_HALF_UP);
                    // Example: a line total of 10 for 3 items gives a unit price of 3.33, so a new
                    // count of 4 shows 13.32. The old count must still be on the row when the unit
                    // price is computed, which is why count is written only after the price.
                    Double totalPrice = onePrice.multiply(new BigDecimal(count)).doubleValue();
                    trolleyList.get(index).goodsPrice = totalPrice;
                    checkStates.get(index).price = totalPrice;
                    holder.mGoodsPriceTv.setText("¥" + trolleyList.get(index).goodsPrice);
                    checkStates.get(index).count = count;
                    trolleyList.get(index).count = count;
                    holder.mProductCountEt.setText("" + trolleyList.get(index).count);
                    holder.mProductCountEtPlus.setText("" + trolleyList.get(index).count);
                    // Refreshes the bar totals in case this row is chosen, then updates the row's
                    // minus buttons for the new count.
                    setCountAndPrice();
                    setReduceEnable(holder, index);

                }

                @Override
                public void onFinish() {

                }
            });
        }

        /**
         * Edits a working value, goodsNum, seeded with the row's current count. The server is only
         * called when OK is pressed with a value that differs from the starting count. An empty
         * field, "0" or a number too large for an int is rejected with a toast, and plus or minus on
         * an empty or too large field likewise.
         */
        private void showCountChangeDialog(final ViewHolder holder, final int count, final int index) {
            final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trolley_count, null);
            bottomDialog.setContentView(contentView);
            bottomDialog.setCancelable(true);
            bottomDialog.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            bottomDialog.getWindow().setGravity(Gravity.CENTER);
            bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
            TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
            TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
            final EditText mCountEt = (EditText) contentView.findViewById(R.id.edit);
            RelativeLayout mAdd = (RelativeLayout) contentView.findViewById(R.id.add);
            final ImageView mImage = (ImageView) contentView.findViewById(R.id.reduce_img);
            final RelativeLayout mReduce = (RelativeLayout) contentView.findViewById(R.id.reduce);
            // The dialog starts from the row's count, with the cursor placed at the end of the
            // text.
            goodsNum = count;
            mCountEt.setText(String.valueOf(goodsNum));
            mCountEt.setSelection(mCountEt.getText().length());
            bottomDialog.show();

            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The field may have been typed into, so plus and minus reparse its text
                        // before stepping. Example: typing 7 and pressing plus gives 8.
                        goodsNum = Integer.valueOf(mCountEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtil.showShortToast("数量错误");
                        return;
                    }
                    goodsNum++;
                    mCountEt.setText(String.valueOf(goodsNum));
                    mCountEt.setSelection(mCountEt.getText().length());
                }
            });

            mReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        goodsNum = Integer.valueOf(mCountEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtil.showShortToast("数量错误");
                        return;
                    }
                    goodsNum--;
                    mCountEt.setText(String.valueOf(goodsNum));
                    mCountEt.setSelection(mCountEt.getText().length());

                    // When the value drops to 1 or lower, the dialog's minus control is grayed out
                    // and disabled.
                    if (goodsNum <= 1) {
                        mImage.setImageResource(R.drawable.ic_car_deduct_gray);
                        mReduce.setEnabled(false);
                    } else {
                        mImage.setImageResource(R.drawable.ic_car_deduct_black);
                        mReduce.setEnabled(true);
                    }

                }
            });
            mCancelBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    bottomDialog.dismiss();
                }
            });
            mOkBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mCountEt.getText().toString().equals("") || mCountEt.getText().toString().equals("0")) {
                        ToastUtil.showShortToast("数量错误");
                    } else {
                        // The check compares text with the starting count. An unchanged "3" just
                        // closes the dialog, while "03" differs as text, parses to 3 and is sent.
                        if (mCountEt.getText().toString().equals(String.valueOf(count))) {
                            bottomDialog.dismiss();
                        } else {
                            try {
                                goodsNum = Integer.valueOf(mCountEt.getText().toString());
                            } catch (NumberFormatException e) {
                                ToastUtil.showShortToast("数量错误");
                                return;
                            }
                            changeTrolleyCount(holder, goodsNum, index);
                            bottomDialog.dismiss();
                        }
                    }
                }
            });
        }

        /**
         * Reads the row's current count from the list and sends that count plus one. The list
         * itself changes only when the response to changeTrolleyCount arrives.
         */
        public void addCount(ViewHolder holder, int position) {

            goodsNum = list.get(position).count;
            goodsNum++;
            changeTrolleyCount(holder, goodsNum, position);

        }

        /**
         * Sends the count minus one. Both minus buttons are disabled by setReduceEnable at a count
         * of 1 or less, so this path does not take a row below 1.
         */
        public void reduceCount(ViewHolder holder, int position) {
            goodsNum = list.get(position).count;
            goodsNum--;
            changeTrolleyCount(holder, goodsNum, position);
        }

        /**
         * A count of 1 or less disables and grays both minus controls. Example: at count 2 they
         * are enabled, and after a reduce to 1 the call from changeTrolleyCount disables them.
         */
        public void setReduceEnable(ViewHolder holder, int position) {
            if (list.get(position).count <= 1) {
                holder.mReduceProductBtn.setEnabled(false);
                holder.mReduceProductBtnPlus.setEnabled(false);
                holder.mReduceImg.setImageResource(R.drawable.ic_car_deduct_gray);
                holder.mReduceImgPlus.setImageResource(R.drawable.ic_car_deduct_gray);
            } else {
                holder.mReduceProductBtn.setEnabled(true);
                holder.mReduceProductBtnPlus.setEnabled(true);
                holder.mReduceImg.setImageResource(R.drawable.ic_car_deduct_black);
                holder.mReduceImgPlus.setImageResource(R.drawable.ic_car_deduct_black);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the loading dialog and reloads with fresh credentials. It reads info, so it needs
     * onViewCreated to have run.
     */
    class OnMainDataRefreshListener implements TrolleyDataRefreshListener {
        @Override
        public void onRefresh() {
            MyApplication.loadingDialog.show();
            userId = info.getString("userId", "");
            token = info.getString("token", "");
            getTrolleyList();
        }
    }

    /**
     * Collects the goodsId of every chosen row as a string and sends them in one request. Nothing
     * local changes until deleteTrolleyGoods receives its response.
     */
    private void delete() {
        List<String> deleteList = new ArrayList<>();
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.get(i).isChoose) {
                deleteList.add(String.valueOf(checkStates.get(i).goodsId));
            }
        }
        deleteTrolleyGoods(deleteList);
    }


}
