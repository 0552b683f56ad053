/*
 * Pages one ClassifyFragment per brand, titled by the brand name, and passes each its brandId and
 * the shared categoryId as arguments. Each fragment is created the first time its position is
 * asked for and kept in an array. Later requests for that position return the same instance.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elrera.bbbsp.Response.BrandBean;
import com.elrera.bbbsp.activity.ClassifyFragment;

import java.util.List;

public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<BrandBean> brandBeanList;
    private Fragment[] mFragments;
    private int categoryId;

    public MyViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public MyViewPagerAdapter(Context context, FragmentManager fm, List<BrandBean> list, int categoryId) {
        super(fm);
        this.context = context;
        this.brandBeanList = list;
        this.categoryId = categoryId;
        // The array length is fixed from the list size here, so the list must not grow after
        // construction.
        mFragments = new Fragment[list.size()];
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return brandBeanList.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates each position's fragment only once; later calls return the cached instance with
        // the same arguments.
        if (mFragments[position] == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("brandId", brandBeanList.get(position).id);
            bundle.putInt("categoryId", categoryId);
            mFragments[position] = new ClassifyFragment();
            mFragments[position].setArguments(bundle);
        }
        return mFragments[position];
    }

    /**
     * The override does not call super, so fragments leaving the page window are not removed by
     * this adapter.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return brandBeanList.size();
    }
}
