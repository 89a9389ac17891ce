// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): sign-in result callback.
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.android.hms.agent.common.handler.ICallbackResult;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler extends ICallbackResult<SignInHuaweiId> {
}
