/*
 * Fills a product entry from one JSON object. Plain fields are copied with org.json's opt getters,
 * and every image URL gets an image-processing query appended whose quality depends on the boolean
 * "isCheck" in the "system" preferences. parse reads that preference once for the small image, and
 * addPictureInfo reads it again for each gallery and content image, so all of them follow the same
 * setting while it stays unchanged.
 */
package com.elrera.bbbsp.Response;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrera.bbbsp.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBean extends BaseObject implements Serializable {

    public String goodsImgSmall;

    public  String goodsName;

    public  double goodsPrice;

    public int isPresell;

    public int weight;

    public int isEffective;

    public double goodsTotalPrice;

    public int count;

    public List<String> goodsImgs;

    public List<String> contentImgs;

    public int goodsId;

    @Override
    public void parse(JSONObject dataObj) {
        super.parse(dataObj);
        goodsName = dataObj.optString("goodsName");
        goodsImgSmall=dataObj.optString("goodsImgSmall");
        // "isCheck" defaults to true, so with no stored value the suffix asks for WebP at quality
        // 60; false selects quality 90.
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("system", Context.MODE_PRIVATE);
        boolean iSCheck = preferences.getBoolean("isCheck", true);
        if (iSCheck) {
            goodsImgSmall += "?x-oss-process=image/auto-orient,1/quality,q_60/format,webp";
        } else
            goodsImgSmall += "?x-oss-process=image/auto-orient,1/quality,q_90/format,webp";
        goodsId=dataObj.optInt("goodsId");
        isPresell= dataObj.optInt("isPresell");
        // The JSON key is "price", not "goodsPrice"; optDouble yields NaN when the key is absent.
        goodsPrice = dataObj.optDouble("price");
        weight = dataObj.optInt("weight");
        isEffective=dataObj.optInt("isEffective");

        JSONArray goods_imgs_array = dataObj.optJSONArray("goodsImgs");
        JsonHelper<String> goods_imgs_help = new JsonHelper<>();
        List<String> goodsImg = goods_imgs_help.parseJSONArrayString(goods_imgs_array);
        goodsImgs = addPictureInfo(goodsImg);

        JSONArray content_imgs_array = dataObj.optJSONArray("contentImgs");
        JsonHelper<String> content_imgs_help = new JsonHelper<>();
        List<String> contentImg = content_imgs_help.parseJSONArrayString(content_imgs_array);
        contentImgs = addPictureInfo(contentImg);
        // The keys "totalPrice" and "goodsNum" fill goodsTotalPrice and count; missing keys give
        // NaN and 0.
        goodsTotalPrice=dataObj.optDouble("totalPrice");
        count=dataObj.optInt("goodsNum");

    }


    /**
     * Builds a new list instead of changing the input, appending the same suffix to each URL in
     * order; for example ["a.jpg"] with isCheck unset becomes
     * ["a.jpg?x-oss-process=image/auto-orient,1/quality,q_60/format,webp"].
     */
    private List<String> addPictureInfo(List<String> img) {
        List<String> imgs = new ArrayList<>();
        for (int i = 0; i < img.size(); i++) {

            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("system", Context.MODE_PRIVATE);
            boolean iSCheck = preferences.getBoolean("isCheck", true);
            if (iSCheck) {
                imgs.add(img.get(i) + "?x-oss-process=image/auto-orient,1/quality,q_60/format,webp");
            } else
                imgs.add(img.get(i) + "?x-oss-process=image/auto-orient,1/quality,q_90/format,webp");

        }
        return imgs;
    }
}
