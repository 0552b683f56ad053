/*
 * Loads one category's products for one brand, page by page, into a two-column grid. initView
 * reads categoryId and brandId from the fragment arguments and builds the adapter with a header
 * spacer and load-more support. onViewCreated requests the first page. The adapter's load-more
 * callback calls loadMore for the next page. page advances only after a non-empty response, and
 * tapping an item opens DetailsActivity with its goodsId.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.Response.ProductListModel;
import com.elrera.bbbsp.adapter.DetailItemAdapter;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.CustomLoadMoreView;
import com.elrera.bbbsp.untils.Until;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends Fragment {
    private RecyclerView mRecycleView;
    private DetailItemAdapter mAdapter;
    /**
     * page holds the next page number to request, starting at 1. pageCount is the number of
     * items asked for per page.
     */
    private int page = 1;
    private int pageCount = 10;
    private String brandId;
    private String categoryId;
    private List<ProductBean> productBeanList = new ArrayList<>();
    /**
     * loadMore sets this to true; while it is false, a response replaces the list instead of
     * appending to it.
     */
    private boolean isLoadMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_classify, null);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading dialog is shown only for the "all" brand page, whose id is "0".
        if(brandId.equals("0")) {
            MyApplication.loadingDialog.show();
        }
        getBrandProduct(String.valueOf(page), String.valueOf(pageCount), categoryId, brandId);
    }

    private void getBrandProduct(final String page, final String count, String categoryId, String brandId) {
        HttpRequest.getBrandProducts(page, count, categoryId, brandId, new ProductListModel(), new HttpManager.ResultCallback<ProductListModel>() {
            @Override
            public void onResponse(ProductListModel data) {

                // Only a non-empty page changes the list, refreshes the adapter and advances page.
                if(data.productList.size() > 0 && data.productList != null) {
                    if (!isLoadMore) {
                        productBeanList.clear();
                        isLoadMore = false;
                    }

                    productBeanList.addAll(data.productList);
                    mAdapter.notifyDataSetChanged();

                    // The next page is the one just requested plus one: a response to page "1"
                    // sets page to 2. An empty response leaves page unchanged, so the same page is
                    // requested again.
                    ClassifyFragment.this.page = Integer.parseInt(page) + 1;
                }

                // A non-empty page of at most pageCount items ends this load and allows more: 10
                // items calls loadMoreComplete. An empty page, or one larger than pageCount, calls
                // loadMoreEnd(false) and stops further loading.
                if (data.productList.size() <= pageCount && data.productList.size() > 0) {
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(HttpCustomException error) {
                // Only a failed load-more puts the adapter into its failed state; a failed first
                // load changes nothing here.
                if (isLoadMore) {
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new DetailItemAdapter(getActivity(), productBeanList);
        mRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecycleView.setAdapter(mAdapter);

        // A 10 dp blank header adds space above the first row of the grid.
        View view = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Until.dip2px(getActivity(), 10));
        view.setLayoutParams(params);
        mAdapter.addHeaderView(view);

        // Load-more fires when the list scrolls to within 2 items of its end.
        mAdapter.setPreLoadNumber(2);

        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecycleView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(getActivity(), DetailsActivity.class)
                .putExtra("goodsId", productBeanList.get(position).goodsId));
            }
        });
    }

    private void loadMore() {
        isLoadMore = true;
        getBrandProduct(String.valueOf(page), String.valueOf(pageCount), categoryId, brandId);
    }

    private void initView(View v) {
        mRecycleView = (RecyclerView) v.findViewById(R.id.classify_recycleview);

        Bundle bundle = getArguments();
        if(bundle != null){
            // Defaults are category 1 and brand 0; both are turned into strings because the
            // request takes strings, and "0" matches the check in onViewCreated.
            categoryId = String.valueOf(bundle.getInt("categoryId", 1));
            brandId = String.valueOf(bundle.getInt("brandId", 0));
        }

        initAdapter();
    }


}
