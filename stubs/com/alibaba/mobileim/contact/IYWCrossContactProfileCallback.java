// Stand-in for the IM SDK's IYWCrossContactProfileCallback (com.alibaba.mobileim.contact): the app
// supplies contacts' profiles; the chat asks onFetchContactInfo for the name to show.
package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

public interface IYWCrossContactProfileCallback {
    Intent onShowProfileActivity(String userId, String appKey);

    void updateContactInfo(Contact contact);

    IYWContact onFetchContactInfo(String userId, String appKey);
}
