/*
 * Binds a list of ProductBean order items to list rows that show name, price, spec weight, count
 * and a thumbnail. The constructor keeps the list by reference, and getCount, getItem and getView
 * read it at call time, so later changes to it appear once the host refreshes the list. getView
 * reuses recycled rows through a ViewHolder kept in each row's tag, and loads each image with
 * Glide.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.ProductBean;

import java.util.List;

public class OrderProductsListAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    private Context context;
    private List<ProductBean> productBeanList;

    public OrderProductsListAdapter(Context context, List<ProductBean> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        productBeanList = list;
    }

    public int getCount() {
        return productBeanList.size();
    }

    public Object getItem(int position) {
        return productBeanList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated and its five views are looked up only once, then cached in the tag; a
     * recycled convertView hands back that holder, so every field below must be set again for the
     * current position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_order_info_product_list, null);
            viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.product_title);
            viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.product_price);
            viewHolder.mWeightTv = (TextView) convertView.findViewById(R.id.product_weight);
            viewHolder.mCoubntTv = (TextView) convertView.findViewById(R.id.product_count);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.product_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTitleTv.setText(productBeanList.get(position).goodsName);
        // For example, goodsPrice 12.5, weight 500 and count 2 give the currency sign followed by
        // 12.5, the spec label with 500g/件, and x2.
        viewHolder.mPriceTv.setText("\u00A5" + productBeanList.get(position).goodsPrice);
        viewHolder.mWeightTv.setText("规格：" + productBeanList.get(position).weight + "g/件");
        viewHolder.mCoubntTv.setText("x" + productBeanList.get(position).count);

        /**************************Glide框架***********************/
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_product)
                .error(R.drawable.default_product);
        // Glide starts a request on every bind, recycled rows included, so the new request takes
        // over the ImageView from the row's earlier item; the default image shows while loading
        // and also on failure.
        Glide.with(context)
                .load(productBeanList.get(position).goodsImgSmall) //加载小图
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade()) //渐变
                .into(viewHolder.mImageView);


        return convertView;
    }

    class ViewHolder {
        private TextView mTitleTv;
        private TextView mPriceTv;
        private TextView mWeightTv;
        private TextView mCoubntTv;
        private ImageView mImageView;
    }


}
