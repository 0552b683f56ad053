/*
 * Binds products into adapter_detail_list cells for a two-column layout: title, price, and an
 * image whose height comes from the screen width. Margins are chosen by position parity so the two
 * columns get mirrored gaps, and position 0 gets none. The image is requested from Glide at the
 * same pixel size as its box.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.untils.Until;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DetailItemAdapter extends BaseQuickAdapter<ProductBean, BaseViewHolder> {
    private Context mContext;

    public DetailItemAdapter(Context context, List<ProductBean> list) {
        super(R.layout.adapter_detail_list, list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductBean item) {
        LinearLayout mItemLayout = helper.getView(R.id.itemlayout);
        FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams)mItemLayout.getLayoutParams();
        // Even positions get 4 on the left and 8 on the right, odd positions the reverse, and both
        // get 8 at the bottom. For example, position 3 gets margins 8, 0, 4, 8.
        if ((helper.getLayoutPosition() % 2) == 0) {
            frameParam.setMargins(Until.dip2px(mContext, 4), 0, Until.dip2px(mContext, 8), Until.dip2px(mContext, 8));
        } else {
            frameParam.setMargins(Until.dip2px(mContext, 8), 0, Until.dip2px(mContext, 4), Until.dip2px(mContext, 8));
        }
        // This runs after the parity branch, so position 0 always ends with zero margins.
        if (helper.getLayoutPosition() == 0) {
            frameParam.setMargins(0, 0, 0, 0);
        }
        mItemLayout.setLayoutParams(frameParam);

        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) helper.getView(R.id.image).getLayoutParams();
        // Half of the screen width minus 24 is passed to dip2px and used as the image height; the
        // width is left to the layout.
        Params.height = Until.dip2px(mContext, (Until.getScreenWidth(mContext) - 24) / 2);
        helper.getView(R.id.image).setLayoutParams(Params);
        helper.setText(R.id.detail_title, item.goodsName);
        helper.setText(R.id.detail_price, "¥ " + item.goodsPrice);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(Params.height, Params.height)
                .placeholder(R.drawable.default_product)
                .error(R.drawable.default_product);
        Glide.with(mContext).load(item.goodsImgSmall).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) helper.getView(R.id.image));
    }
}
