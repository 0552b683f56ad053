// Stand-in for the IM SDK's YWIMCore (com.alibaba.mobileim): the kit's core, holding its conversations.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMCore {
    private final IYWConversationService mConversationService = new IYWConversationService();

    public IYWConversationService getConversationService() {
        return mConversationService;
    }
}
