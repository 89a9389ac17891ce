// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): pay result callback.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.android.hms.agent.common.handler.ICallbackResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler extends ICallbackResult<PayResultInfo> {
}
