// Stand-in for the IM SDK's IYWContact (com.alibaba.mobileim.contact): a contact as the chat shows it.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getAppKey();

    String getAvatarPath();

    String getShowName();

    String getUserId();
}
