/*
 * Each method turns its arguments into name/value form fields and hands them to HttpManager.post
 * with the caller's bean and callback. The method returns at once, and the answer arrives later on
 * the main thread: HttpManager parses the body into that same bean instance, then calls onResponse
 * with it for code 0 or onError otherwise, and onFinish in both cases. Arguments go in the order
 * name, value, name, value, and a null value becomes an empty form field. List arguments are first
 * turned into JSON text and sent as one field.
 */
package com.elrera.bbbsp.okHttpUtils;

import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AddressListModel;
import com.elrera.bbbsp.Response.AllBrandModel;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.Response.ConfirmOrderModel;
import com.elrera.bbbsp.Response.CreateOrderModel;
import com.elrera.bbbsp.Response.GaoDeDistrictListModel;
import com.elrera.bbbsp.Response.MainPageModel;
import com.elrera.bbbsp.Response.OrderBean;
import com.elrera.bbbsp.Response.OrderListModel;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.Response.ProductListModel;
import com.elrera.bbbsp.Response.TrolleyListModel;
import com.elrera.bbbsp.Response.UpdateModel;
import com.elrera.bbbsp.Response.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One method per server call. Everything goes to the server named by the server_url resource.
 */
public class HttpRequest {

    /**
     * The server_url resource and the path are joined with nothing in between, so the resource has
     * to end with "/" for a path like "api/login" to form a valid address. The resource is read
     * again through the application instance on every call.
     */
    private static String url(String path) {
        return MyApplication.getInstance().getString(R.string.server_url) + path;
    }

    /**
     * versionCode is sent exactly as given, and the UpdateModel passed in is the object that
     * receives the parsed answer.
     */
    public static void checkUpdate(String versionCode, UpdateModel bean, HttpManager.ResultCallback<UpdateModel> callback) {
        HttpManager.post(url("api/checkUpdate"), bean, callback, "versionCode", versionCode);
    }

    /**
     * The phone argument goes out under the field name "mobile".
     */
    public static void login(String phone, String password, UserBean bean, HttpManager.ResultCallback<UserBean> callback) {
        HttpManager.post(url("api/login"), bean, callback, "mobile", phone, "password", password);
    }

    /**
     * userId and token go with every profile, trolley and address call, and with the order calls
     * except getOrderInfo.
     */
    public static void getUserInfo(String userId, String token, UserBean bean, HttpManager.ResultCallback<UserBean> callback) {
        HttpManager.post(url("api/getUserInfo"), bean, callback, "userId", userId, "token", token);
    }

    /**
     * headPic and nickname are both always sent; a null one goes out as an empty string rather
     * than being left out of the form.
     */
    public static void changeUserInfo(String userId, String token, String headPic, String nickname, UserBean bean, HttpManager.ResultCallback<UserBean> callback) {
        HttpManager.post(url("api/changeUserInfo"), bean, callback, "userId", userId, "token", token, "headPic", headPic, "nickname", nickname);
    }

    /**
     * platform is forwarded untouched, and MainPageModel receives the answer.
     */
    public static void getMainInfos(String platform, MainPageModel bean, HttpManager.ResultCallback<MainPageModel> callback) {
        HttpManager.post(url("api/getMainInfos"), bean, callback, "platform", platform);
    }

    /**
     * brandId 0 means every brand of the category; count 0 means all items.
     */
    public static void getBrandProducts(String page, String count, String categoryId, String brandId, ProductListModel bean, HttpManager.ResultCallback<ProductListModel> callback) {
        // All four paging and filter values are strings sent exactly as given, so any number
        // formatting is the caller's job.
        HttpManager.post(url("api/getBrandProducts"), bean, callback, "page", page, "count", count, "categoryId", categoryId, "brandId", brandId);
    }

    /**
     * categoryId is the only field, and AllBrandModel receives the answer.
     */
    public static void getAllBrand(String categoryId, AllBrandModel bean, HttpManager.ResultCallback<AllBrandModel> callback) {
        HttpManager.post(url("api/getAllBrand"), bean, callback, "categoryId", categoryId);
    }

    /**
     * Only goodsId is sent; the ProductBean passed in is filled with the answer.
     */
    public static void getProductInfo(String goodsId, ProductBean bean, HttpManager.ResultCallback<ProductBean> callback) {
        HttpManager.post(url("api/getProductInfo"), bean, callback, "goodsId", goodsId);
    }

    /**
     * Uses the same page and count fields as getBrandProducts and fills the same ProductListModel
     * type; keywords is sent as typed.
     */
    public static void searchProducts(String page, String count, String keywords, ProductListModel bean, HttpManager.ResultCallback<ProductListModel> callback) {
        HttpManager.post(url("api/searchProducts"), bean, callback, "page", page, "count", count, "keywords", keywords);
    }

    /**
     * The answer only needs the code that BaseObject parses, so a plain BaseObject serves as the
     * bean.
     */
    public static void addTrolley(String userId, String token, String goodsId, String goodsNum, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        HttpManager.post(url("api/addTrolley"), bean, callback, "userId", userId, "token", token, "goodsId", goodsId, "goodsNum", goodsNum);
    }

    public static void getTrolleyList(String userId, String token, TrolleyListModel bean, HttpManager.ResultCallback<TrolleyListModel> callback) {
        HttpManager.post(url("api/getTrolleyList"), bean, callback, "userId", userId, "token", token);
    }

    public static void deleteTrolleyGoods(String userId, String token, List<String> goodsIds, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        // The ids become one JSON array text field: ids "3" and "7" give ["3","7"], and an empty
        // list gives [].
        HttpManager.post(url("api/deleteTrolleyGoods"), bean, callback, "userId", userId, "token", token, "goodsIds", new JSONArray(goodsIds).toString());
    }

    public static void changeTrolleyGoodsNum(String userId, String token, String goodsId, String goodsNum, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        // Posts the same four fields as addTrolley, only to a different path.
        HttpManager.post(url("api/changeTrolleyGoodsNum"), bean, callback, "userId", userId, "token", token, "goodsId", goodsId, "goodsNum", goodsNum);
    }

    public static void getAddressList(String userId, String token, AddressListModel bean, HttpManager.ResultCallback<AddressListModel> callback) {
        HttpManager.post(url("api/getAddressList"), bean, callback, "userId", userId, "token", token);
    }

    /**
     * action "create" adds an address, any other value edits addressId.
     */
    public static void updateAddress(String action, String userId, String token, String addressId, String name, String mobile, String address,
                                     String provinceId, String provinceName, String cityId, String cityName, String areaId, String areaName,
                                     String isDefault, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        // All fourteen fields are sent for both create and edit, with each region id next to its
        // name.
        HttpManager.post(url("api/updateAddress"), bean, callback, "action", action, "userId", userId, "token", token, "addressId", addressId,
                "name", name, "mobile", mobile, "address", address, "provinceId", provinceId, "provinceName", provinceName,
                "cityId", cityId, "cityName", cityName, "areaId", areaId, "areaName", areaName, "isDefault", isDefault);
    }

    public static void setDefaultAddress(String userId, String token, String addressId, String isDefault, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        // isDefault is forwarded as a string together with addressId.
        HttpManager.post(url("api/setDefaultAddress"), bean, callback, "userId", userId, "token", token, "addressId", addressId, "isDefault", isDefault);
    }

    public static void deleteAddress(String userId, String token, String addressId, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        // Only the session pair and addressId are sent.
        HttpManager.post(url("api/deleteAddress"), bean, callback, "userId", userId, "token", token, "addressId", addressId);
    }

    /**
     * The sub-districts of adcode parentId ("100000" gives the provinces).
     */
    public static void getArea(String parentId, GaoDeDistrictListModel bean, HttpManager.ResultCallback<GaoDeDistrictListModel> callback) {
        // This path has no "api/" prefix, and the parent id goes out under the name "keywords".
        HttpManager.post(url("district"), bean, callback, "keywords", parentId);
    }

    /**
     * Only goodsId and count of each product are sent.
     */
    public static void createOrder(String userId, String token, List<ProductBean> goods, String addressId, String totalPrice, CreateOrderModel bean, HttpManager.ResultCallback<CreateOrderModel> callback) {
        // The list is built before posting so that the whole goods list travels as one JSON text
        // field, e.g. [{"goodsId":1,"goodsNum":1}] for one item.
        JSONArray goodsList = new JSONArray();
        try {
            for (ProductBean product : goods) {
                goodsList.put(new JSONObject().put("goodsId", product.goodsId).put("goodsNum", product.count));
            }
        } catch (JSONException e) {
            // A JSONException from building an entry is rethrown unchecked, so the method fails
            // before any request is sent.
            throw new IllegalArgumentException(e);
        }
        // totalPrice is passed through as text next to the list; nothing here checks it against
        // the goods.
        HttpManager.post(url("api/createOrder"), bean, callback, "userId", userId, "token", token, "goodsList", goodsList.toString(),
                "addressId", addressId, "totalPrice", totalPrice);
    }

    public static void confirmOrder(String userId, String token, String ip, String orderId, String addressId, String shippingId, String payType, String totalPrice,
                                    ConfirmOrderModel bean, HttpManager.ResultCallback<ConfirmOrderModel> callback) {
        // All eight fields are forwarded as strings in one form.
        HttpManager.post(url("api/confirmOrder"), bean, callback, "userId", userId, "token", token, "ip", ip, "orderId", orderId,
                "addressId", addressId, "shippingId", shippingId, "payType", payType, "totalPrice", totalPrice);
    }

    /**
     * orderStatus 0 means every status.
     */
    public static void getOrderList(String orderStatus, String page, String count, String userId, String token, OrderListModel bean, HttpManager.ResultCallback<OrderListModel> callback) {
        // The field order differs from the argument order, but the form carries names, so only the
        // names matter.
        HttpManager.post(url("api/getOrderList"), bean, callback, "orderStatus", orderStatus, "page", page, "count", count, "userId", userId, "token", token);
    }

    public static void getOrderInfo(String orderId, OrderBean bean, HttpManager.ResultCallback<OrderBean> callback) {
        // Only orderId is sent, with no userId or token.
        HttpManager.post(url("api/getOrderInfo"), bean, callback, "orderId", orderId);
    }

    public static void completeOrder(String userId, String token, String orderId, BaseObject bean, HttpManager.ResultCallback<BaseObject> callback) {
        // Sends the session pair and orderId; a plain BaseObject is enough for the code-only
        // answer.
        HttpManager.post(url("api/completeOrder"), bean, callback, "userId", userId, "token", token, "orderId", orderId);
    }
}
