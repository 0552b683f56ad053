/*
 * Shows the signed-in user's avatar and nickname and lets them change the avatar or open the name
 * and address screens. On creation it builds an object-storage client whose temporary credentials
 * come from an STS script on the server URL, picks a temp file for the cropped avatar, reads
 * userId and token from the "userInfo" preferences and fetches the profile, which bindView then
 * paints. Changing the avatar runs a storage permission check, the image picker, a square UCrop
 * into the temp file, an upload under a key built from the file's MD5, and finally changeUserInfo,
 * which sends the new URL to the server. Results from the picker, the crop and the name screen all
 * come back through onActivityResult, keyed by request code.
 */
package com.elrera.bbbsp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.UserBean;
import com.elrera.bbbsp.aliyunOss.OssService;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.FileUntil;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.RoundImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mUserNameTv;
    private RoundImageView mUserHeader;
    private SharedPreferences info;
    private UserBean userInfo;
    private String userId;
    private String token;
    private OssService ossService;
    private String upLoadImageUrl;
    /**
     * Fixed temp file "user_head.jpg" that UCrop writes into and the upload reads from; its MD5
     * names the stored object, so identical crops map to the same key.
     */
    private File mUploadFile;
    //修改个人信息返回码
    private static final int CHANGE_INFO = 0;
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 1;
    //进入相册
    private static final int SELECT_PHOTO = 2;
    private String nickName;
    private String userHeader;
    /**
     * Shared by bindView and changeUserInfo: center-crops into the round view and shows
     * default_header when the load fails, including for an empty or null URL.
     */
    RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.default_header);
    /**
     * Object key of the last upload, set just before asyncPutImage.
     */
    private String uploadFileName = "";
    /**
     * Matches the literal that changeUserInfo broadcasts; the two strings must stay equal for a
     * receiver registered with this constant to hear it.
     */
    public static final String action = "jason.broadcast.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // The endpoint and the STS URL both derive from server_url; the client must exist before
        // any crop result arrives, since the upload uses it.
        ossService = initSts(getString(R.string.server_url));
        // Resolved before initView so that startCrop always has a destination file.
        mUploadFile = FileUntil.getUploadTempImageFile(this,"user_head.jpg");
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.change_user_header:
                callPermissionCheck();
                break;
            case R.id.to_change_name:
                // ChangeNameActivity is expected to return RESULT_OK with a "nickName" extra,
                // which the CHANGE_INFO branch reads.
                Intent intent = new Intent(UserInfoActivity.this, ChangeNameActivity.class);
                intent.putExtra("userId",userId);
                intent.putExtra("token",token);
                intent.putExtra("nickName",nickName);
                intent.putExtra("userHeader",userHeader);
                startActivityForResult(intent,CHANGE_INFO);
                break;
            case R.id.to_address:
                startActivity(new Intent(UserInfoActivity.this, AddressActivity.class));
                break;
        }
    }

    //获取个人信息
    private void getUserInfo() {
        // Errors are ignored, so on failure the screen keeps its empty name and the default
        // avatar.
        HttpRequest.getUserInfo(userId, token, new UserBean(), new HttpManager.ResultCallback<UserBean>() {
            @Override
            public void onError(HttpCustomException e) {

            }

            @Override
            public void onResponse(UserBean data) {
                // A null result leaves the empty bean from initView in place.
                if (data != null) {
                    userInfo = data;
                    bindView();
                }
            }
            @Override
            public void onFinish() {
            }
        });
    }

    private void initView() {
        // Placeholder bean so that userInfo is never null before the first response.
        userInfo = new UserBean();
        mUserHeader = (RoundImageView) findViewById(R.id.user_img);
        mUserNameTv = (TextView) findViewById(R.id.user_name);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.change_user_header).setOnClickListener(this);
        findViewById(R.id.to_change_name).setOnClickListener(this);
        findViewById(R.id.to_address).setOnClickListener(this);
        info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Both values default to an empty string when nothing is stored, and the profile request
        // is still sent with them.
        userId = info.getString("userId", "");
        token = info.getString("token", "");
        getUserInfo();
    }

    private void bindView(){
        // Replaces the stored userId with the server's value, which later requests such as
        // changeUserInfo use.
        userId = String.valueOf(userInfo.userId);
        userHeader = userInfo.headPic;
        nickName = userInfo.nickName;
        Glide.with(UserInfoActivity.this)
                .load(userHeader)
                .apply(options)
                .into(mUserHeader);
        mUserNameTv.setText(nickName);
    }

    //修改个人信息
    private void changeUserInfo() {
        // Sends the current nickName, from bindView or the name screen, alongside the new avatar
        // URL.
        HttpRequest.changeUserInfo(userId, token, upLoadImageUrl, nickName, new UserBean(), new HttpManager.ResultCallback<UserBean>() {

            @Override
            public void onResponse(UserBean data) {
                // Only code 0 is handled; on that the avatar is reloaded from the uploaded URL and
                // other screens are told through a local, in-process broadcast.
                if (data.code == 0) {
                    Glide.with(UserInfoActivity.this)
                            .load(upLoadImageUrl).apply(options)
                            .into(mUserHeader);
                    Intent intent = new Intent();
                    LocalBroadcastManager.getInstance(UserInfoActivity.this).sendBroadcast(intent.setAction("jason.broadcast.action"));
                }
            }
            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code the result was started with.
        switch (requestCode){
            case CHANGE_INFO:
                if (resultCode == RESULT_OK){
                    // With RESULT_OK the returned intent is read directly for the new name.
                    nickName = data.getStringExtra("nickName");
                    mUserNameTv.setText(nickName);
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK){
                    // The picked content URI goes straight into the cropper; the crop result then
                    // arrives under UCrop.REQUEST_CROP.
                    startCrop(data.getData());
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK){
                    if (data != null){
                        // UCrop wrote its output into mUploadFile; if the file is absent nothing
                        // is uploaded and no message is shown.
                        if (mUploadFile.exists()){
                            // The extension is the text after the last dot of "user_head.jpg", so
                            // the key becomes "avatar/<md5>.jpg".
                            uploadFileName = "avatar/" +Until.getFileMD5(mUploadFile)+"."+mUploadFile.getName().substring(mUploadFile.getName().lastIndexOf(".")+1);
                            // The loading dialog is dismissed in both the success and the failure
                            // callback.
                            MyApplication.loadingDialog.show();
                            ossService.asyncPutImage(uploadFileName, mUploadFile.getPath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    MyApplication.progressDissmiss();
                                    // Recomputes the MD5 to form server_url +
                                    // "bbbsp/avatar/<md5>.jpg", mirroring the upload key under the
                                    // bucket name "bbbsp" that initSts uses; the file must not
                                    // change between upload and this line, or the URL and the key
                                    // would differ.
                                    upLoadImageUrl = getString(R.string.server_url) + "bbbsp/avatar/"+Until.getFileMD5(mUploadFile)+"."+mUploadFile.getName().substring(mUploadFile.getName().lastIndexOf(".")+1);
                                    Thread t = new Thread(){
                                        @Override
                                        public void run() {
                                            changeUserInfo();
                                        }
                                    };
                                    t.start();
                                }
                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                    MyApplication.progressDissmiss();
                                    // When both exceptions are present, the service message
                                    // overwrites the client one.
                                    String info = "";
                                    // 请求异常
                                    if (clientExcepion != null) {
                                        // 本地异常如网络异常等
                                        clientExcepion.printStackTrace();
                                        info = clientExcepion.toString();
                                    }
                                    if (serviceException != null) {
                                        // 服务异常
                                        Log.e("ErrorCode", serviceException.getErrorCode());
                                        Log.e("RequestId", serviceException.getRequestId());
                                        Log.e("HostId", serviceException.getHostId());
                                        Log.e("RawMessage", serviceException.getRawMessage());
                                        // Service failures are logged in detail but shown to the
                                        // user only as a generic "server error, try again later"
                                        // message.
                                        info = "服务器异常，请稍后再试";
                                    }
                                    ToastUtil.showShortToast(info);
                                }
                            });
                        }
                    }else {
                        // Reached when the crop returns RESULT_OK without an intent.
                        ToastUtil.showShortToast("文件错误");
                    }
                }
                break;
        }
    }

    public void choosePhoto(){
        // Any app that returns image content can answer; its result arrives under SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,SELECT_PHOTO);
    }

    private void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        //隐藏虚线部分
        options.setShowCropFrame(false);
        //设置成圆形属性
        options.setCircleDimmedLayer(true);
        //标题栏颜色
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        //状态栏颜色
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        options.setCropFrameColor(getResources().getColor(R.color.colorPrimary));
        // The crop output goes to mUploadFile, which the REQUEST_CROP branch then checks and
        // uploads.
        Uri destinationUri = Uri.fromFile(mUploadFile);
        UCrop.of(uri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1,1)
                .withMaxResultSize(300, 300)
                .start(UserInfoActivity.this);
    }

    public OssService initSts(String endpoint) {
        // The provider fetches temporary upload credentials from sts-server/sts.php under the same
        // server_url.
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(getString(R.string.server_url) + "sts-server/sts.php");
        // The endpoint is an IP address, so the SDK sends the bucket's host name as the Host header.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader("bbbsp." + Uri.parse(endpoint).getHost());
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        // Wraps the client with the bucket name "bbbsp", the same name that appears in the public
        // avatar URL.
        OssService ossService = new OssService(oss, "bbbsp");
        return ossService;
    }

    //检测权限
    public void callPermissionCheck() {
        // When the permission is already held the picker opens at once; otherwise the picker opens
        // only after onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_STORAGE);
        } else {
            choosePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // An empty result array, as when the request is interrupted, or a denial, leaves
                // the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto();
                }
                break;
            }
            default:
                // Codes this activity did not request go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
