// Stand-in for the IM SDK's IYWConversationService (com.alibaba.mobileim.conversation): the kit's
// conversations, one per contact id.
package com.alibaba.mobileim.conversation;

import java.util.HashMap;
import java.util.Map;

public class IYWConversationService {
    private final Map<String, YWConversation> mConversations = new HashMap<>();

    /** null when there is no conversation with the contact yet. */
    public YWConversation getConversation(EServiceContact contact) {
        return mConversations.get(contact.getUserId());
    }

    public YWConversationCreater getConversationCreater() {
        return new YWConversationCreater() {
            @Override
            public YWConversation createConversation(EServiceContact contact) {
                YWConversation conversation = mConversations.get(contact.getUserId());
                if (conversation == null) {
                    conversation = new YWConversation();
                    mConversations.put(contact.getUserId(), conversation);
                }
                return conversation;
            }
        };
    }

    public void markReaded(YWConversation conversation) {
        conversation.markRead();
    }

    /** Unread messages over all conversations. */
    public int getAllUnreadCount() {
        int count = 0;
        for (YWConversation conversation : mConversations.values()) {
            count += conversation.getUnreadCount();
        }
        return count;
    }
}
