package com.elrera.bbbsp.okHttpUtils;

import android.os.Handler;
import android.os.Looper;

import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form requests with OkHttp and hands the parsed answer back on the main thread.
 */
public class HttpManager {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * params are name/value pairs; a null value is sent as an empty string.
     */
    public static <T extends BaseObject> void post(String url, final T bean, final ResultCallback<T> callback, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, bean, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    body = response.isSuccessful() ? response.body().string() : null;
                } catch (IOException e) {
                    body = null;
                }
                response.close();
                deliver(body, bean, callback);
            }
        });
    }

    /**
     * The bean parses the whole answer; code 0 goes to onResponse, anything else to onError, and
     * onFinish follows either way. The loading dialog is dismissed first, so a callback may show it
     * again for a follow-up request.
     */
    private static <T extends BaseObject> void deliver(final String body, final T bean, final ResultCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MyApplication.progressDissmiss();
                try {
                    if (body == null) {
                        throw new HttpCustomException("网络异常，请稍后再试");
                    }
                    JSONObject json = new JSONObject(body);
                    bean.parse(json);
                    if (bean.code != 0) {
                        throw new HttpCustomException(json.optString("msg"));
                    }
                    callback.onResponse(bean);
                } catch (HttpCustomException e) {
                    callback.onError(e);
                } catch (JSONException e) {
                    callback.onError(new HttpCustomException("数据异常，请稍后再试"));
                }
                callback.onFinish();
            }
        });
    }

    public static abstract class ResultCallback<T> {

        /**
         * Shows the server's message unless overridden.
         */
        public void onError(HttpCustomException e) {
            ToastUtil.showShortToast(e.getMessage());
        }

        public abstract void onResponse(T response);

        public abstract void onFinish();
    }
}
