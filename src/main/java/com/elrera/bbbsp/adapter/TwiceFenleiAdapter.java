/*
 * Shows BrandBean names as a grid of equal-size text cells built in code, with no layout file.
 * Each cell is itself the TextView, so a recycled convertView is cast straight back instead of
 * going through a ViewHolder.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BrandBean;
import com.elrera.bbbsp.untils.Until;

import java.util.List;

public class TwiceFenleiAdapter extends BaseAdapter {
    private Context context;
    private List<BrandBean> brandBeanList;


    public TwiceFenleiAdapter(Context mContext, List<BrandBean> list) {
        context = mContext;
        brandBeanList = list;

    }

    @Override
    public int getCount() {
        return brandBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return brandBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tv;

        if (convertView == null) {
            // With a screen width value of 360, the width is (360 - 24 - 32) / 4 = 76 before
            // conversion to pixels, and the height is 32 converted the same way.
            tv = new TextView(context);
            // 设置布局：宽度为屏幕宽度减去24dp边距和4个8dp间距后四等分，高度32dp
            tv.setLayoutParams(new AbsListView.LayoutParams(Until.dip2px(context, ((Until.getScreenWidth(context) - 24 - 8 * 4) / 4)), Until.dip2px(context, 32)));
            tv.setGravity(Gravity.CENTER);

            tv.setBackgroundResource(R.drawable.twice_classify_bag);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            tv.setLines(1); //设置字体显示行数
            tv.setTextColor(context.getResources().getColor(R.color.fenleitxtcolor)); //设置字体颜色

        } else {
            tv = (TextView) convertView;
        }
        tv.setText(brandBeanList.get(position).name);
        // The position is stored as the tag so a click handler can tell which brand a cell shows;
        // it is set on every bind because cells are reused.
        tv.setTag(position);

        return tv;
    }
}
