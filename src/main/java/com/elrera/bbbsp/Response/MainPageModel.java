/*
 * Parses the home page answer into three lists, each built by JsonHelper from its own array, so
 * any missing section is an empty list.
 */
package com.elrera.bbbsp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * Home page: product grid, category grid and banners in one answer.
 */
public class MainPageModel extends BaseObject {

    public List<ProductBean> productList;

    public List<CategoriesBean> categoriesList;

    public List<BannerBean> bannerList;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        // Products come under the "goodsList" key and categories under "categoryList", not under
        // their field names.
        productList = new JsonHelper<ProductBean>().parseJSONArray(dataObj.optJSONArray("goodsList"), new ProductBean());
        categoriesList = new JsonHelper<CategoriesBean>().parseJSONArray(dataObj.optJSONArray("categoryList"), new CategoriesBean());
        bannerList = new JsonHelper<BannerBean>().parseJSONArray(dataObj.optJSONArray("bannerList"), new BannerBean());
    }
}
