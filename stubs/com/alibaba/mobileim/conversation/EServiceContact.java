// Stand-in for the IM SDK's EServiceContact (com.alibaba.mobileim.conversation): a customer-service
// account and its group.
package com.alibaba.mobileim.conversation;

public class EServiceContact {
    private final String mUserId;

    /** The group is where the service account answers; the stand-in routes nothing by group. */
    public EServiceContact(String userId, int groupId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
