// Stand-in for the IM SDK's IYWLoginService (com.alibaba.mobileim): signs the kit's user in and out.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    /** Answers on the main thread: onSuccess, or onError when the account is not the kit's user. */
    void login(YWLoginParam loginParam, IWxCallback callback);

    void logout(IWxCallback callback);
}
