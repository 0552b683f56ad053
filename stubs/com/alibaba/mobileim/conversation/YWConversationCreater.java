// Stand-in for the IM SDK's YWConversationCreater (com.alibaba.mobileim.conversation).
package com.alibaba.mobileim.conversation;

public interface YWConversationCreater {
    YWConversation createConversation(EServiceContact contact);
}
