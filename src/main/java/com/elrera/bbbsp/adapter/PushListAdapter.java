/*
 * Supplies a list of three rows, each with a fixed title and an image whose height is derived from
 * the screen width. The titles are built once in the constructor and never change, and getView
 * recycles rows through a ViewHolder kept in the row tag.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.untils.Until;

public class PushListAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    private Context context;
    private String texts[] = new String[3];

    public PushListAdapter(Context cx) {
        context = cx;
        mInflater = LayoutInflater.from(cx);
        // Fills indices 0 to 2, so the titles end in 0, 1 and 2; the loop bound has to match the
        // array size of 3.
        for (int i = 0; i < 3; i++) {
            texts[i] = "大王叫我来巡山——" + i;
        }
    }

    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_push_list, null);
            viewHolder.mPushTitle = (TextView) convertView.findViewById(R.id.push_title);
            viewHolder.mPushImg = (ImageView) convertView.findViewById(R.id.push_img);


            /********************设置图片宽高**********************/
            LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) viewHolder.mPushImg.getLayoutParams();

            // The height is set only when a row is first inflated, because a recycled row already
            // carries it. For example, a screen width value of 360 gives 360 / 1.8 = 200 before
            // Until.dip2px converts it. The cast needs the image's parent in item_push_list to be
            // a LinearLayout.
            Params.height = Until.dip2px(context, Until.getScreenWidth(context) / 1.8F);//宽:高=1.8
            viewHolder.mPushImg.setLayoutParams(Params);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mPushTitle.setText(String.valueOf(texts[position]));


        return convertView;
    }

    class ViewHolder {
        private TextView mPushTitle;
        private ImageView mPushImg;
    }
}
