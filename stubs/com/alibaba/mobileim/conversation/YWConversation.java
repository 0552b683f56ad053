// Stand-in for the IM SDK's YWConversation (com.alibaba.mobileim.conversation): the chat with one
// contact and its count of unread messages (the stand-in has no message channel, so none arrive).
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private int mUnreadCount;

    public int getUnreadCount() {
        return mUnreadCount;
    }

    void markRead() {
        mUnreadCount = 0;
    }
}
