/*
 * Shows one category's products split into brand pages, with a toggle between a tab strip and an
 * expanded grid of brands. initView reads the category id and title from the intent and requests
 * the brand list. The response prepends an "all" entry with id 0 and builds the grid, the
 * ViewPager and its linked tabs from the same list. moreClassify fades in the grid panel and a
 * gray overlay; lessClassify reverses this. Both turn the two arrow buttons by another 180
 * degrees. The more button, the less button and the overlay share one 500 ms click throttle.
 */
package com.elrera.bbbsp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AllBrandModel;
import com.elrera.bbbsp.Response.BrandBean;
import com.elrera.bbbsp.adapter.MyViewPagerAdapter;
import com.elrera.bbbsp.adapter.TwiceFenleiAdapter;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.view.MyGridView;
import com.elrera.bbbsp.view.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mClassifyListLayout;
    private RelativeLayout mAllClassifyLayout;
    private TabLayout mAllClassifyTab;
    private MyGridView mAllClassifyGrid;
    private ImageView mMoreClassifyBtn;
    private ImageView mLessClassifyBtn;
    private ViewPager mClassifyViewpager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private RelativeLayout mGrayLayout;
    private int categoryId;
    private List<BrandBean> brandBeanList;
    private TextView mTitleTv;
    /**
     * currentTime and lastClickTime are shared by the more button, the less button and the gray
     * overlay, so a toggle from any of them blocks all three for 500 ms.
     */
    private long currentTime;
    private long lastClickTime = 0;
    /**
     * The rotation range for both arrows; each toggle adds 180 to both ends. The first toggle
     * turns 0→180, the next 180→360, and so on, continuing from where fillAfter left the arrow.
     */
    private int degrees;
    private int startDegress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        initView();
        mAllClassifyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match tab positions because both are built from brandBeanList,
                // and selecting a tab moves the ViewPager linked by setupWithViewPager.
                mAllClassifyTab.getTabAt(position).select();
                lessClassify();
            }
        });
        mMoreClassifyBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                currentTime = Calendar.getInstance().getTimeInMillis();
                // For example, clicks at 1000 ms and 1400 ms: the second is ignored because 400 is
                // not greater than 500.
                if (currentTime - lastClickTime > 500) {
                    lastClickTime = currentTime;
                    moreClassify();
                }
            }
        });

        mLessClassifyBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 500) {
                    lastClickTime = currentTime;
                    lessClassify();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_btn:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.gray_layout:
                currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 500) {
                    lastClickTime = currentTime;
                    lessClassify();
                }
                break;
            default:
                break;
        }
    }
    private void moreClassify(){
        startDegress += 180;
        degrees += 180;
        showAnimation(mMoreClassifyBtn, startDegress, degrees);
        showAnimation(mLessClassifyBtn, startDegress, degrees);

        // The alpha is set to 0 before the view becomes visible, so the panel fades in instead of
        // appearing at full opacity first.
        mAllClassifyGrid.setAlpha(0);
        mAllClassifyGrid.setVisibility(View.VISIBLE);
        mGrayLayout.setVisibility(View.VISIBLE);
        mClassifyViewpager.setEnabled(false);
        mAllClassifyLayout.setAlpha(0);
        mAllClassifyLayout.setVisibility(View.VISIBLE);
        // setListener(null) replaces the GONE listener that lessClassify left on these animators,
        // so that listener cannot hide the panel at the end of this fade-in.
        mAllClassifyGrid.animate().alpha(1).setDuration(300).setListener(null);
        mAllClassifyLayout.animate().alpha(1).setDuration(300).setListener(null);
        // The list layout becomes GONE only after its fade-out ends, so it stays visible while
        // fading.
        mClassifyListLayout.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mClassifyListLayout.setVisibility(View.GONE);
            }
        });
    }

    private void lessClassify(){
        startDegress += 180;
        degrees += 180;
        showAnimation(mMoreClassifyBtn, startDegress, degrees);
        showAnimation(mLessClassifyBtn, startDegress, degrees);

        // The list is first made visible at alpha 0 so that it can fade back in; the grid and
        // panel are set GONE only in their fade-end listeners.
        mClassifyListLayout.setAlpha(0);
        mClassifyListLayout.setVisibility(View.VISIBLE);
        mGrayLayout.setVisibility(View.GONE);
        mClassifyViewpager.setEnabled(true);
        mClassifyListLayout.animate().alpha(1).setDuration(300).setListener(null);
        mAllClassifyGrid.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAllClassifyGrid.setVisibility(View.GONE);
            }
        });
        mAllClassifyLayout.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAllClassifyLayout.setVisibility(View.GONE);
            }
        });
    }


    private void getAllBrand(int categoryId){
        HttpRequest.getAllBrand(String.valueOf(categoryId), new AllBrandModel(), new HttpManager.ResultCallback<AllBrandModel>() {
            @Override
            public void onError(HttpCustomException error) {

            }

            @Override
            public void onResponse(AllBrandModel data) {
                // The "all" entry with id 0 goes first, so tab 0 and the first page cover every
                // brand; ClassifyFragment shows its loading dialog only for brand id "0".
                if(data != null){
                    BrandBean bean = new BrandBean();
                    bean.id = 0;
                    bean.name = "全部";
                    brandBeanList.add(bean);
                    brandBeanList.addAll(data.brandList);
                    mAllClassifyGrid.setAdapter(new TwiceFenleiAdapter(ClassifyActivity.this, brandBeanList));
                    myViewPagerAdapter = new MyViewPagerAdapter(ClassifyActivity.this, getSupportFragmentManager(), brandBeanList, categoryId);
                    mClassifyViewpager.setAdapter(myViewPagerAdapter);
                    mAllClassifyTab.setupWithViewPager(mClassifyViewpager);
                    // Keeps one neighbouring page on each side alive, and starts on the "all"
                    // page.
                    mClassifyViewpager.setOffscreenPageLimit(1);
                    mClassifyViewpager.setCurrentItem(0);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


    private void setVisibility(int classifyListLayoutVisibility, int allClassifyLayoutVisiblity,
                               int allClassifyGridVisibility) {
        mClassifyListLayout.setVisibility(classifyListLayoutVisibility);
        mAllClassifyLayout.setVisibility(allClassifyLayoutVisiblity);
        mAllClassifyGrid.setVisibility(allClassifyGridVisibility);
    }

    private void initView(){
        startDegress = -180;
        degrees = 0;
        brandBeanList = new ArrayList<>();
        mClassifyListLayout = (RelativeLayout) findViewById(R.id.classify_list_layout);
        mAllClassifyLayout = (RelativeLayout) findViewById(R.id.all_classify_layout);
        mAllClassifyTab = (TabLayout) findViewById(R.id.classify_tab);
        mAllClassifyGrid = (MyGridView) findViewById(R.id.all_classify_grid);
        mMoreClassifyBtn = (ImageView) findViewById(R.id.more_classify);
        mLessClassifyBtn = (ImageView) findViewById(R.id.less_classify);
        mClassifyViewpager = (ViewPager) findViewById(R.id.classify_viewpager);
        mGrayLayout = (RelativeLayout) findViewById(R.id.gray_layout);
        mTitleTv = (TextView) findViewById(R.id.classify_title);
        mAllClassifyTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Starting state: the tab list is visible, the panel is INVISIBLE and the grid is GONE.
        setVisibility(View.VISIBLE, View.INVISIBLE, View.GONE);
        mGrayLayout.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        Intent intent = getIntent();
        // Falls back to category 1 when the intent has no "categoryId".
        categoryId = intent.getIntExtra("categoryId", 1);
        mTitleTv.setText(intent.getStringExtra("categoryName"));
        getAllBrand(categoryId);
    }

    public void showAnimation(View mView, int startDegress, int degrees) {
        // The pivot is the view's centre at call time, so each arrow spins in place; the 300 ms
        // duration matches the fades.
        float centerX = mView.getWidth() / 2.0f;
        float centerY = mView.getHeight() / 2.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(startDegress, degrees, centerX, centerY);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        mView.startAnimation(rotateAnimation);
    }

}
