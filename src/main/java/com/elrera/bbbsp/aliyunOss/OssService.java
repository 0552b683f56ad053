/*
 * Wraps an OSS client bound to one bucket. asyncPutImage starts an asynchronous upload of a local
 * file under a key. It forwards the SDK's success or failure to the caller's callback by posting
 * it to the main looper, so the callback can touch views.
 */
package com.elrera.bbbsp.aliyunOss;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads files to one OSS bucket. The callback runs on the main thread.
 */
public class OssService {

    private OSS oss;
    private String bucket;

    public OssService(OSS oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    public void asyncPutImage(String key, String path, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // Bound to the main looper here, so posting works whatever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The request names the bucket from the constructor, the object key and the local file
        // path.
        oss.asyncPutObject(new PutObjectRequest(bucket, key, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(request, result);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });
    }
}
