/*
 * Builds one plain TextView cell in code for each category, styled as a fixed-size single-line
 * chip. Tapping a cell opens ClassifyActivity with that category's id and name. The category list
 * is only read, never changed.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.CategoriesBean;
import com.elrera.bbbsp.activity.ClassifyActivity;
import com.elrera.bbbsp.untils.Until;

import java.util.List;

public class ClassifyItemAdapter extends BaseAdapter {
    private Context context;
    private List<CategoriesBean> categoriesBeanList;

    public ClassifyItemAdapter(Context context, List<CategoriesBean> list) {
        this.context = context;
        this.categoriesBeanList = list;
    }

    @Override
    public int getCount() {
        return categoriesBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoriesBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Size, background, text style and colour are applied only when the view is created; a
        // recycled cell keeps them, and only its text, tag and listener are set again.
        if (convertView == null) {
            tv = new TextView(context);
            // 按屏幕宽度均分为5列，固定宽高
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Until.dip2px(context, (Until.getScreenWidth(context) - 20 - 64) / 5),
                    Until.dip2px(context, 28));
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER);
            tv.setClickable(true);
            tv.setBackgroundResource(R.drawable.fenlei_style);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setLines(1);
            tv.setTextColor(context.getResources().getColor(R.color.fenleitxtcolor));
        } else {
            tv = (TextView) convertView;
        }
        tv.setText(categoriesBeanList.get(position).categoryName);
        tv.setTag(position);
        // The listener reads the list at the captured position when clicked, so it opens the
        // category currently bound to this cell.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, ClassifyActivity.class);
                // ClassifyActivity reads the category under the keys "categoryId" and
                // "categoryName".
                intent.putExtra("categoryId", categoriesBeanList.get(position).categoryId);
                intent.putExtra("categoryName", categoriesBeanList.get(position).categoryName);
                context.startActivity(intent);
            }
        });
        return tv;
    }
}
