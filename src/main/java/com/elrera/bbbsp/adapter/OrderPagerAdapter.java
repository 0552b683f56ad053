/*
 * Builds the order tabs: the titles come from the order_type string array, and each tab is an
 * OrderFragment given an orderStatus argument. Fragments are created on first request, cached per
 * position and then reused. The number of tabs follows the length of the array.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.activity.OrderFragment;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {
    private String[] datas;
    private Fragment[] mFragments;

    public OrderPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        datas = context.getResources().getStringArray(R.array.order_type);
        mFragments = new Fragment[datas.length];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return datas[position];
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 map to the same status number, and any other position keeps 0. For
        // example, position 2 gives status 2, and a position of 5 would give 0.
        int type = 0;
        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
        }
        // The argument is set only when the fragment is first created, so the status of a cached
        // fragment never changes.
        if (mFragments[position] == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("orderStatus", type);
            mFragments[position] = new OrderFragment();
            mFragments[position].setArguments(bundle);
        }
        return mFragments[position];
    }

    /**
     * With no call to super, fragments that scroll out of range are not removed by this adapter.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
