/*
 * Installs callbacks on the IM contact service so that the customer-service account gets its
 * avatar from a static in-memory cache, which is filled by fetching the profile on the first
 * request. initProfileCallback must run after AliyunImHelper has an IM kit; otherwise it returns
 * without installing anything. When the SDK asks for contact info, a cache miss stores a
 * placeholder, starts an asynchronous profile fetch and returns null. A successful fetch replaces
 * the entry and notifies the service of the update, so later requests find the fetched contact.
 * The head-click and profile-activity callbacks do nothing.
 */
package com.elrera.bbbsp.aliyunIm;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为客服账号提供本地缓存的联系人信息（头像、昵称），
 * 缓存未命中时从IMKit获取Profile并通知更新。
 **/
public class UserProfileSampleHelper {

    /**
     * true使用本地的Profile获取Callback
     */
    private static boolean enableUseLocalUserProfile = true;
    /**
     * Shared by all callbacks and keyed by account id. It holds either a placeholder with a null
     * avatar while a fetch is pending, or the fetched contact.
     */
    private static Map<String, IYWContact> mUserInfo = new HashMap<String, IYWContact>();
    private static final String TAG = UserProfileSampleHelper.class.getSimpleName();

    public static void initProfileCallback() {
        // The flag is a constant true, so the callbacks are installed whenever an IM kit exists.
        if (enableUseLocalUserProfile) {
            YWIMKit imKit = AliyunImHelper.getInstance().getIMKit();
            if (imKit == null) {
                return;
            }
            final IYWContactService contactManager = imKit.getContactService();

            //头像点击插件
            contactManager.setContactHeadClickListener(new IYWContactHeadClickListener() {

                @Override
                public void onUserHeadClick(Fragment fragment, YWConversation ywConversation, String userId, String appKey, boolean isConversationListPage) {
                }

                @Override
                public void onTribeHeadClick(Fragment fragment, YWConversation ywConversation, long tribeId) {

                }

                @Override
                public void onCustomHeadClick(Fragment fragment, YWConversation ywConversation) {

                }
            });

            //根据子账号获取用户信息的插件
            contactManager.setCrossContactProfileCallback(new IYWCrossContactProfileCallback() {
                @Override
                public Intent onShowProfileActivity(String userId, String appKey) {
                    // Returning null gives no profile screen for any account.
                    return null;
                }

                @Override
                public void updateContactInfo(Contact contact) {
                }

                // Only the account accepted by isNeedSpecialHandleAccount is served, and every
                // other id gets null. On a miss this call also returns null, because user is
                // assigned only from the cache lookup and the fetched data arrives later.
                @Override
                public IYWContact onFetchContactInfo(final String userId, final String app) {
                    IYWContact user = null;
                    if (isNeedSpecialHandleAccount(userId)) {
                        user = mUserInfo.get(userId);
                        if (user != null) {
                            YWLog.d(TAG + "@profile", "onFetchContactInfo Hit! " + user.toString());
                        } else {
                            // 先放入占位信息，避免重复请求
                            IYWContact temp = new UserInfo(null, null, userId, app);
                            mUserInfo.put(userId, temp);
                            final List<String> targetList = new ArrayList<String>();
                            targetList.add(userId);
                            // While this fetch runs, repeated calls for the same id return the
                            // placeholder, whose name and avatar are both null.
                            contactManager.fetchUserProfile(targetList, app, new IWxCallback() {

                                @Override
                                public void onSuccess(Object... result) {
                                    if (result != null && result.length > 0) {
                                        // The first result is cast to a list of YWProfileInfo
                                        // without a check. If that list is empty nothing changes
                                        // and the placeholder stays, so no further fetch is made
                                        // for this id.
                                        List<YWProfileInfo> list = (List<YWProfileInfo>) result[0];
                                        if (list.size() > 0) {
                                            YWProfileInfo profileInfo = list.get(0);
                                            // Only the icon comes from the profile. The nick stays
                                            // null, and the contact id is the account id asked for,
                                            // which is also the id passed to
                                            // notifyContactProfileUpdate.
                                            IYWContact user = new UserInfo(null, profileInfo.icon, userId, app);
                                            // The placeholder is dropped before the new entry is
                                            // stored under profileInfo.userId. When that id equals
                                            // the requested one, the cache then holds the contact
                                            // with the fetched icon.
                                            mUserInfo.remove(userId);
                                            mUserInfo.put(profileInfo.userId, user);
                                            YWLog.d(TAG + "@profile", "fetchUserProfile notifyContactProfileUpdate! " + user.toString());
                                            contactManager.notifyContactProfileUpdate(user.getUserId(), app);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int code, String info) {
                                    // Removing the placeholder lets the next onFetchContactInfo
                                    // call for this id start a new fetch.
                                    mUserInfo.remove(userId);
                                }

                                @Override
                                public void onProgress(int progress) {
                                }
                            });
                        }
                    }
                    return user;
                }
            });

        }
    }


    /**
     * Matches the literal account name, which is the same text as AliyunImHelper.userName; a null
     * id throws NullPointerException from equals.
     */
    private static boolean isNeedSpecialHandleAccount(String userid) {
        boolean ret = userid.equals("白百北食品app");
        return ret;
    }

    /**
     * Contact record handed to the SDK; its nick, avatar, id and app key are set in the
     * constructor and not changed afterwards in this code.
     */
    private static class UserInfo implements IYWContact {
        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;
        private int mLocalResId;

        public UserInfo(String nickName, String avatarPath, String userId, String app) {
            mUserNick = nickName;
            mAvatarPath = avatarPath;
            mUserId = userId;
            mAppKey = app;
        }

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            // A nonzero local resource id takes priority and is returned as its decimal string, so
            // 42 becomes "42". At the default 0, the stored avatar path is returned, and it may be
            // null.
            return (mLocalResId != 0) ? "" + mLocalResId : mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mLocalResId=" + mLocalResId +
                    '}';
        }
    }

}
