/*
 * Order screen that pairs a TabLayout with a ViewPager fed by OrderPagerAdapter and opens on the
 * page given by the "type" extra, or 0 when it is absent.
 */
package com.elrera.bbbsp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.adapter.OrderPagerAdapter;

/**
 * 我的订单。The "type" extra (MineFragment's ALL_ORDER to COMPLETE_ORDER) selects the first tab.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        TabLayout mOrderTab = (TabLayout) findViewById(R.id.order_tab);
        ViewPager mOrderViewPager = (ViewPager) findViewById(R.id.order_viewpager);
        mOrderViewPager.setAdapter(new OrderPagerAdapter(this, getSupportFragmentManager()));
        // setupWithViewPager takes its tab titles from the adapter, so it runs after setAdapter.
        mOrderTab.setupWithViewPager(mOrderViewPager);
        // Set after the tabs are linked, so the matching tab is selected too.
        mOrderViewPager.setCurrentItem(getIntent().getIntExtra("type", 0));
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
