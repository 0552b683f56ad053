/*
 * Runs a product keyword search and keeps past keywords in the SQLite table "records", shown as
 * tappable tags in a flow layout. Pressing search with text saves the keyword if it is new, trims
 * old rows and rebuilds the tags, then requests page 1. The response replaces the contents of the
 * two-column result grid. Tapping a tag repeats its search, and confirming the clear-history
 * dialog empties the table and rebuilds the tags. A translucent overlay with the history panel is
 * shown when the search box is tapped, and hidden when the overlay is tapped or a search starts.
 */
package com.elrera.bbbsp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.Response.ProductListModel;
import com.elrera.bbbsp.adapter.DetailItemAdapter;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.BbbDBHelper;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.MyFlowLayout;
import com.elrera.bbbsp.view.NoDoubleClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

//搜索界面
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSearchEt;
    private int clickCount = 0;
    private String searchWords;
    private ImageView mClearInputBtn;
    private MyFlowLayout mSearchHistoryFlowLayout;
    private RecyclerView mSearchRecycleView;
    private RelativeLayout mSearchTranBag,mSearchHistoryLayout;
    private DetailItemAdapter mAdapter;
    /**
     * Handed to the adapter in initAdapter; searchProducts clears and refills this same object
     * rather than assigning a new list, so the adapter's list is the one that changes.
     */
    private List<ProductBean> productBeanList = new ArrayList<>();
    /**
     * page is reset to 1 before every search; pageCount is never changed here, so 0 is always
     * sent.
     */
    private int page = 1,pageCount = 0;
    private SQLiteDatabase database;
    private BbbDBHelper dbHelper;
    /**
     * History strings in the order the query returns them, and the tag views built from them in
     * that same order; initFlowLayout refills both.
     */
    private List<String> recordsList;
    private List<TextView> textviews;
    /**
     * 1 until the first initFlowLayout finishes, then 0; only at 0 are the old tags and lists
     * cleared before rebuilding.
     */
    private int HISTORY = 1;//初始搜索历史为1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        dbHelper = new BbbDBHelper(this);
        recordsList = new ArrayList<>();
        textviews = new ArrayList<>();
        initView();
        //根据输入内容判断叉号的显示
        mSearchEt.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the clear (X) button only while the box holds text, whether the text was typed
            // or set by code such as a tag tap.
            public void afterTextChanged(Editable s) {
                if (mSearchEt.getText().toString().equals("")) {
                    mClearInputBtn.setVisibility(View.GONE);
                } else {
                    mClearInputBtn.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_btn:
                // Empty input is ignored. insertData runs before the request, so a new keyword is
                // already among the tags, but searchProducts then hides the panel.
                if (!mSearchEt.getText().toString().equals("")) {
                    searchWords = mSearchEt.getText().toString();
                    insertData(searchWords);
                    page = 1;
                    searchProducts(String.valueOf(page), String.valueOf(pageCount), searchWords);
                }
                break;
            case R.id.search_box:
                // Tapping the box brings back the cursor hidden after a search and recomputes the
                // X button, since its visibility may have been forced off.
                mSearchEt.setCursorVisible(true);
                if (mSearchEt.getText().toString().equals("")) {
                    mClearInputBtn.setVisibility(View.GONE);
                } else {
                    mClearInputBtn.setVisibility(View.VISIBLE);
                }
                // The overlay is always shown; the history panel joins it only when tags exist, so
                // with no history just the blank overlay appears.
                if (textviews.size() != 0) {
                    mSearchHistoryLayout.setVisibility(View.VISIBLE);
                    mSearchTranBag.setVisibility(View.VISIBLE);
                } else {
                    mSearchHistoryLayout.setVisibility(View.GONE);
                    mSearchTranBag.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.clear_search:
                mSearchEt.setText("");
                break;
            case R.id.search_translate_bag:
                // Tapping the overlay dismisses it, hiding the history panel, the X button and the
                // cursor, while the search text is kept.
                mClearInputBtn.setVisibility(View.GONE);
                mSearchEt.setCursorVisible(false);
                mSearchTranBag.setVisibility(View.GONE);
                mSearchHistoryLayout.setVisibility(View.GONE);
                break;
            case R.id.clear_history:
                showConfirmDialog();
                break;
        }
    }

    private void searchProducts(String page, String pageCount, final String searchWords) {
        // Hides the X button, overlay and history panel before the request, so the results area is
        // uncovered whatever the outcome.
        mClearInputBtn.setVisibility(View.GONE);
        mSearchTranBag.setVisibility(View.GONE);
        mSearchHistoryLayout.setVisibility(View.GONE);
        HttpRequest.searchProducts(page,pageCount,searchWords,new ProductListModel(), new HttpManager.ResultCallback<ProductListModel>() {
            @Override
            public void onError(HttpCustomException e) {

            }

            @Override
            public void onResponse(ProductListModel response) {
                // A non-empty result replaces the grid contents and shows the grid. Null or empty
                // shows a "no product information" toast and hides the grid, leaving the previous
                // items in the list unseen. Errors do nothing.
                if(response.productList!=null&&response.productList.size()>0){
                    productBeanList.clear();
                    productBeanList.addAll(response.productList);
                    mAdapter.notifyDataSetChanged();
                    mSearchEt.setCursorVisible(false);
                    clickCount++;
                    mSearchRecycleView.setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.showShortToast("暂无商品信息");
                    mSearchRecycleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 处理流式布局的方法
     */
    private void initFlowLayout() {
        // On later calls the old tags must be removed from the flow layout and both lists emptied,
        // because queryData appends and the loops below add views again; otherwise every tag would
        // appear twice.
        if (HISTORY == 0) {
            mSearchHistoryFlowLayout.removeAllViews();
            textviews.clear();
            recordsList.clear();
        }
        mSearchTranBag.setVisibility(View.GONE);
        mSearchHistoryLayout.setVisibility(View.GONE);
        queryData();
        // One params object with 5dp margins is shared by every tag view.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int px = Until.dip2px(this, 5);
        lp.setMargins(px, px, px, px);

        if (recordsList.size() > 0) {
            for (int i = 0; i < recordsList.size(); i++) {
                TextView view = new TextView(this);
                view.setLayoutParams(lp);
                view.setText(recordsList.get(i));
                view.setClickable(true);
                view.setPadding(Until.dip2px(this, 8), Until.dip2px(this, 5),
                        Until.dip2px(this, 8), Until.dip2px(this, 5));
                view.setTextColor(getResources().getColor(R.color.fenleitxtcolor));
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.twice_classify_bag));

                // A tag tap copies its text into the box, which also shows the X button via the
                // watcher, and searches page 1 without storing the keyword again.
                view.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        mSearchEt.setText(view.getText().toString());
                        searchWords = view.getText().toString();
                        page = 1;
                        searchProducts(String.valueOf(page), String.valueOf(pageCount), searchWords);
                    }
                });
                textviews.add(view);
            }
        }

        if (textviews.size() != 0) {
            mSearchTranBag.setVisibility(View.VISIBLE);
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            // Views are added last to first, so rows returned as "a", "b", "c" appear as c, b, a,
            // putting the last returned row first.
            for (int i = textviews.size() - 1; i > -1; i--) {
                mSearchHistoryFlowLayout.addView(textviews.get(i));
            }
        }
        HISTORY = 0;
    }

    /**
     * 确认对话框
     */
    private void showConfirmDialog() {
        // Reuses the address-confirmation layout, replacing its texts with a clear-history
        // question and OK/Cancel labels.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_confirm_address, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the dialog content to the full screen width.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels ;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
        TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
        TextView content = (TextView) contentView.findViewById(R.id.dialog_content);
        content.setText("确定清除搜索历史？");
        mOkBtn.setText("确定");
        mCancelBtn.setText("取消");
        dialog.show();
        mCancelBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });
        mOkBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dialog.dismiss();
                // Empties the table first, so the rebuild finds no rows, removes every tag and
                // leaves the panels hidden.
                deleteData();
                initFlowLayout();
            }
        });
    }

    private void initAdapter() {
        mAdapter = new DetailItemAdapter(this, productBeanList);
        // Two columns of product items.
        mSearchRecycleView.setLayoutManager(new GridLayoutManager(this, 2));
        mSearchRecycleView.setAdapter(mAdapter);
        // A blank 10dp-high header view gives spacing above the first row.
        View view = new View(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Until.dip2px(this, 10));
        view.setLayoutParams(param);
        mAdapter.addHeaderView(view);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the product's details, passing its goodsId from the list at the clicked
                // position.
                startActivity(new Intent(SearchActivity.this, DetailsActivity.class).putExtra("goodsId", productBeanList.get(position).goodsId));
            }
        });
    }

    private void initView() {
        mSearchEt = (EditText) findViewById(R.id.search_box);
        mClearInputBtn = (ImageView) findViewById(R.id.clear_search);
        mSearchHistoryFlowLayout = (MyFlowLayout) findViewById(R.id.search_history_grid);
        mSearchTranBag = (RelativeLayout) findViewById(R.id.search_translate_bag);
        mSearchHistoryLayout = (RelativeLayout) findViewById(R.id.search_history_layout);
        mSearchRecycleView = (RecyclerView) findViewById(R.id.search_recycleview);
        //初始时隐藏搜索结果列表
        mSearchRecycleView.setVisibility(View.GONE);
        initAdapter();
        mSearchTranBag.setVisibility(View.GONE);
        mSearchHistoryLayout.setVisibility(View.GONE);
        // At startup this can show the overlay and history panel hidden just above when stored
        // history exists.
        initFlowLayout();
        mSearchTranBag.setOnClickListener(this);
        mSearchEt.setOnClickListener(this);
        mClearInputBtn.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
    }

    //增加数据
    private void insertData(String tempName) {
        // A keyword already stored is neither inserted again nor rebuilds the tags.
        if (!hasData(tempName)) {//没有数据才进行插入
            database = dbHelper.getWritableDatabase();
            database.execSQL("insert into records(content) values(?)", new Object[]{tempName});
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor mCursor = db.rawQuery("select id from records ", null);
            // Keeps about 20 rows by deleting ids from the first up to lastId - 20. With 21 rows
            // numbered 1..21: firstId 1, lastId 21, the loop runs while i < 2 and deletes id 1,
            // leaving 20.
            if (mCursor.getCount() > 20) {
                mCursor.moveToFirst();
                int firstId = mCursor.getInt(mCursor.getColumnIndex("id"));
                mCursor.moveToLast();
                int lastId = mCursor.getInt(mCursor.getColumnIndex("id"));
                for (int i = firstId; i < lastId - 19; i++) {
                    deleteData(i);
                }
            }
            database.close();
            mCursor.close();
            // Rebuilds the tags so the new keyword shows at once.
            initFlowLayout();
        }
    }

    //查询数据库插入Arraylist集合
    private void queryData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select content from records ", null);
        // Appends to recordsList without clearing it; initFlowLayout clears it first on later
        // calls.
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor
                    .getColumnIndexOrThrow("content"));
            recordsList.add(content);
        }
        cursor.close();
    }

    //判断数据库中是否存在相同数据
    private boolean hasData(String tempName) {
        // true is returned as soon as a row with exactly this text is found; false only once the
        // cursor is exhausted with no match.
        boolean flag = true;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select content from records where content =?", new String[]{tempName});
        //判断是否存在数据（由于是精确查询，最多只有一条查询记录） 存在则返回
        while (cursor.moveToNext()) {
            if (tempName.equals(cursor.getString(cursor
                    .getColumnIndexOrThrow("content")))) {
                cursor.close();
                return flag;
            }
        }
        cursor.close();
        flag = false;
        return flag;
    }

    //删除数据
    private void deleteData(int id) {
        database = dbHelper.getWritableDatabase();
        // Deletes one row by id; ids missing from the table delete nothing.
        database.execSQL("delete from records where id=('" + id + "')");
        database.close();
    }

    //	清空所有数据
    private void deleteData() {
        database = dbHelper.getWritableDatabase();
        // Deletes every row, emptying the search history.
        database.execSQL("delete from records");
        database.close();
    }


}
