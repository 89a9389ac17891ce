// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): pay result signature check. There is no
// Huawei signature here, so no result passes.
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.pay.PayResultInfo;

public class PaySignUtil {
    public static boolean checkSign(PayResultInfo info, String publicKey) {
        return false;
    }
}
