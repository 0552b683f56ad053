/*
 * Shows the products of an order on the confirmation screen, one read-only row per product. Each
 * row has the name, weight spec, unit price, line total, quantity and a thumbnail loaded with
 * Glide. The adapter only reads its list and sets no click handlers.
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

public class ConfirmOrderListAdapter extends BaseAdapter {
    private Context context;
    private List<ProductBean> productList;
    LayoutInflater mInflater = null;

    public ConfirmOrderListAdapter(Context context, List<ProductBean> list) {
        this.context = context;
        this.productList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated once with its views cached in a ViewHolder as the tag; a recycled
        // row reads the holder back.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_confirm_order, null);
            viewHolder.mConfirmTitle = (TextView) convertView.findViewById(R.id.confirm_main_title);
            viewHolder.mConfirmCount = (TextView) convertView.findViewById(R.id.confirm_count);
            viewHolder.mConfirmFormat = (TextView) convertView.findViewById(R.id.confirm_weight);
            viewHolder.mGoodsPrice = (TextView) convertView.findViewById(R.id.goods_one_price);
            viewHolder.mTotalPrice = (TextView) convertView.findViewById(R.id.goods_total_price);
            viewHolder.mMainImg = (ImageView) convertView.findViewById(R.id.main_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mConfirmTitle.setText(productList.get(position).goodsName);
        // Builds the spec label by joining strings. For example, a weight of 500 gives
        // "规格：500g/件".
        viewHolder.mConfirmFormat.setText("规格：" + productList.get(position).weight + "g/件");
        // Prices are joined after the ¥ sign exactly as the bean holds them, with no rounding or
        // number formatting here.
        viewHolder.mGoodsPrice.setText("¥" + productList.get(position).goodsPrice);
        viewHolder.mTotalPrice.setText("¥" + productList.get(position).goodsTotalPrice);
        viewHolder.mConfirmCount.setText("x" + productList.get(position).count);
        // The same default_product image is shown while the thumbnail loads and if it fails. The
        // image is centre-cropped to the view.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_product)
                .error(R.drawable.default_product);
        // Glide is bound to the context's lifecycle. Loading into a recycled ImageView replaces
        // any earlier request for that view, so an old thumbnail does not land on the new row.
        Glide.with(context).load(productList.get(position).goodsImgSmall).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade()) .into(viewHolder.mMainImg);
        return convertView;
    }

    /**
     * Caches the row's image and text views for reuse.
     */
    class ViewHolder {
        private ImageView mMainImg;
        private TextView mConfirmTitle;
        private TextView mConfirmCount;
        private TextView mConfirmFormat;
        private TextView mGoodsPrice;
        private TextView mTotalPrice;
    }
}
