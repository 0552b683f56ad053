// Stand-in for the IM SDK's YWIMKit (com.alibaba.mobileim): one user's IM kit: login, contacts,
// conversations, the unread count and the intent of the chat screen (ChattingActivity).
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.EServiceContact;

import java.util.ArrayList;
import java.util.List;

public class YWIMKit {
    private final String mUserId;
    private final String mAppKey;
    private final YWIMCore mIMCore = new YWIMCore();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IYWCrossContactProfileCallback mProfileCallback;

    YWIMKit(String userId, String appKey) {
        mUserId = userId;
        mAppKey = appKey;
    }

    private final IYWLoginService mLoginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam loginParam, final IWxCallback callback) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This login never reaches a server. It answers success whenever the account
                    // equals the kit's user and an error otherwise, while the SDK checks the
                    // account and its password with its IM server.
                    if (mUserId.equals(loginParam.getUserId())) {
                        callback.onSuccess();
                    } else {
                        callback.onError(-1, "账号与IM实例不符");
                    }
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    };

    private final IYWContactService mContactService = new IYWContactService() {
        @Override
        public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
            // The stand-in chat screen shows no heads to tap.
        }

        @Override
        public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
            mProfileCallback = callback;
        }

        @Override
        public void fetchUserProfile(final List<String> userIds, String appKey, final IWxCallback callback) {
            // The stand-in holds no profile data beyond the user ids.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<YWProfileInfo> profiles = new ArrayList<>();
                    for (String userId : userIds) {
                        YWProfileInfo profile = new YWProfileInfo();
                        profile.userId = userId;
                        profiles.add(profile);
                    }
                    callback.onSuccess(profiles);
                }
            });
        }

        @Override
        public void notifyContactProfileUpdate(String userId, String appKey) {
            // Nothing is cached here: the chat screen asks the profile callback each time it opens.
        }
    };

    public IYWLoginService getLoginService() {
        return mLoginService;
    }

    public IYWContactService getContactService() {
        return mContactService;
    }

    public YWIMCore getIMCore() {
        return mIMCore;
    }

    public int getUnreadCount() {
        return mIMCore.getConversationService().getAllUnreadCount();
    }

    /** Opens the chat with the contact, titled with the name the profile callback gives, else its id. */
    public Intent getChattingActivityIntent(EServiceContact contact) {
        String name = contact.getUserId();
        IYWContact profile = mProfileCallback == null ? null : mProfileCallback.onFetchContactInfo(contact.getUserId(), mAppKey);
        if (profile != null && profile.getShowName() != null) {
            name = profile.getShowName();
        }
        return new Intent(YWAPI.sApplication, ChattingActivity.class).putExtra(ChattingActivity.EXTRA_CONTACT_NAME, name);
    }
}
