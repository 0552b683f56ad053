/*
 * Shows the home page: a two-column product grid whose single header holds an image banner and a
 * category grid, all filled from one main-page request. getMainInfo is the only loader. It runs
 * when the view is first created, on pull-to-refresh, when the error view is tapped, and when
 * MainActivity calls the registered refresh listener. Each response copies its non-empty lists
 * into the fields that the adapters, banner and category grid already hold, then notifies them.
 * Two flags, isRefreshing and isFirstSucess, decide whether a response adds the header and whether
 * a failure shows the error view.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.BannerBean;
import com.elrera.bbbsp.Response.CategoriesBean;
import com.elrera.bbbsp.Response.MainPageModel;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.adapter.ClassifyItemAdapter;
import com.elrera.bbbsp.adapter.DetailItemAdapter;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.GlideImageLoader;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.MyGridView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private BaseQuickAdapter mAdapter;
	private MyGridView mClassifyGrid;
	private ClassifyItemAdapter mClassifyAdapter;
	/**
	 * These four lists are handed to the adapters and the banner. Responses clear and refill them
	 * in place instead of assigning new lists.
	 */
	private List<ProductBean> productList = new ArrayList<>();
	private List<CategoriesBean> classifyList = new ArrayList<>();
	private List<BannerBean> bannerList = new ArrayList<>();
	private List<String> images = new ArrayList<>();
	private Banner banner;
	/**
	 * Once true it stays true, since nothing sets it back to false. The first successful response
	 * sets it after adding the header, so later responses add no second header and later failures
	 * keep the current content.
	 */
	private boolean isRefreshing = false;
	/**
	 * True after any response. Only a failure that happens while isRefreshing is still false
	 * resets it. The refresh triggers read it to decide whether to mark the load as a refresh.
	 */
	private boolean isFirstSucess = false;
	private RelativeLayout mSearchBtn;
	private View errorView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_main, null);
		initView(contentView);
		// Lets MainActivity start a reload through the inner listener.
		MainActivity.setMainDataRefreshListener(new OnMainDataRefreshListener());
		return contentView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points BaseActivity's static context at the hosting activity.
		BaseActivity.mContext = getActivity();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list's parent is used only to supply layout params, so the view is not attached
		// here. It is shown later as the adapter's empty view.
		errorView = getLayoutInflater().inflate(R.layout.view_error, (ViewGroup) mRecyclerView.getParent(), false);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Until.checkNet(getActivity())) {
					MyApplication.loadingDialog.show();
					getMainInfo();
				}
			}
		});
		// The adapter must exist before the first load or the setEmptyView call below.
		initAdapter();
		if (Until.checkNet(getActivity())) {
			MyApplication.loadingDialog.show();
			getMainInfo();
		} else {
			// When offline at start, no request is made and the error view waits for a tap to
			// retry.
			mAdapter.setEmptyView(errorView);
		}
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Before any success the flag stays false, so a pull that succeeds still takes the
				// header-adding path.
				if (isFirstSucess) {
					isRefreshing = true;
				}
				getMainInfo();
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
	}

	private void initAdapter() {
		mAdapter = new DetailItemAdapter(getActivity(), productList);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				startActivity(new Intent(getActivity(), DetailsActivity.class)
						.putExtra("goodsId", productList.get(position).goodsId));
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	private View getHeaderView() {
		View view = getLayoutInflater().inflate(R.layout.view_header, (ViewGroup) mRecyclerView.getParent(), false);
		setBanner(view);
		setClassify(view);
		return view;
	}

	private void setBanner(View v) {
		banner = v.findViewById(R.id.banner);
		LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) banner
				.getLayoutParams();
		// The height follows the screen width. For a width of 720, the value passed to dip2px is
		// 720 / 1.8 = 400.
		Params.height = Until.dip2px(getActivity(),
				Until.getScreenWidth(getActivity()) / 1.8F);
		banner.setLayoutParams(Params);
		banner.setBannerStyle(1);
		banner.setImageLoader(new GlideImageLoader(R.drawable.default_banner));
		banner.setBannerAnimation(Transformer.Default);
		banner.isAutoPlay(true);
		banner.setDelayTime(5000);
		banner.setIndicatorGravity(6);
		banner.setOffscreenPageLimit(1);
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// A banner whose link is null or empty does nothing on click.
				if (bannerList.get(position).link != null && !bannerList.get(position).link.equals("")) {
					startActivity(new Intent(getActivity(), WebViewActivity.class)
							.putExtra("url", bannerList.get(position).link));
				}
			}
		});
		// The banner keeps the shared images list. On the first response that list is filled
		// before this header is built, so the banner starts with those images.
		banner.setImages(images);
		banner.start();
	}

	private void setClassify(View v) {
		mClassifyGrid = v.findViewById(R.id.header_classify);
		mClassifyAdapter = new ClassifyItemAdapter(getActivity(), classifyList);
		mClassifyGrid.setAdapter(mClassifyAdapter);
		// Hidden until onResponse checks whether any categories arrived.
		mClassifyGrid.setVisibility(View.GONE);
	}

	private void getMainInfo() {
		HttpRequest.getMainInfos("android", new MainPageModel(), new HttpManager.ResultCallback<MainPageModel>() {
			@Override
			public void onError(HttpCustomException e) {
				// A failure after the header exists leaves the loaded content in place.
				if (!isRefreshing) {
					isFirstSucess = false;
					mAdapter.setEmptyView(errorView);
				}
			}

			@Override
			public void onResponse(MainPageModel data) {
				// A page left before the answer came has no screen to fill.
				if (getActivity() == null) {
					return;
				}
				isFirstSucess = true;
				// A null or empty list keeps the previous content. For example, a refresh that
				// returns no products still shows the old products.
				if (data.productList != null && data.productList.size() > 0) {
					productList.clear();
					productList.addAll(data.productList);
				}
				if (data.categoriesList != null && data.categoriesList.size() > 0) {
					classifyList.clear();
					classifyList.addAll(data.categoriesList);
				}
				if (data.bannerList != null && data.bannerList.size() > 0) {
					bannerList.clear();
					bannerList.addAll(data.bannerList);
					images.clear();
					for (int i = 0; i < data.bannerList.size(); i++) {
						images.add(data.bannerList.get(i).img);
					}
					// A banner already shown takes the new images along with the new links.
					if (banner != null) {
						banner.setImages(images);
						banner.start();
					}
				}
				// Only the first successful load builds the header. That also creates
				// mClassifyGrid and mClassifyAdapter, which the lines below use, so this must come
				// first.
				if (!isRefreshing) {
					mAdapter.addHeaderView(getHeaderView());
					isRefreshing = true;
				}
				if (classifyList.size() <= 0) {
					mClassifyGrid.setVisibility(View.GONE);
				} else {
					mClassifyGrid.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				mClassifyAdapter.notifyDataSetChanged();
				// onFinish also stops the spinner, which covers failures.
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFinish() {
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * Works like pull-to-refresh but also shows the loading dialog.
	 */
	class OnMainDataRefreshListener implements MainDataRefreshListener {

		@Override
		public void onRefresh() {
			if (isFirstSucess) {
				isRefreshing = true;
			}
			MyApplication.loadingDialog.show();
			getMainInfo();
		}
	}

	public interface MainDataRefreshListener {
		void onRefresh();
	}

	/**
	 * Runs from onCreateView, so these views exist before onViewCreated uses them.
	 */
	private void initView(View v) {
		mSwipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
		mRecyclerView = v.findViewById(R.id.recyclerview);
		mSearchBtn = v.findViewById(R.id.to_search);
	}
}
