// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): entry points for sign-in and pay. Answers
// come on the main thread: sign-in is refused (-1005, the sign-in screen came back without an account) and pay is
// cancelled (30000) unless a test sets another pay answer with Pay.setResultForTest.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
    private static final int ON_ACTIVITY_RESULT_ERROR = -1005;
    private static final int PAY_STATE_CANCEL = 30000;

    private HMSAgent() {
    }

    /** Nothing to connect to here. */
    public static boolean init(Application application) {
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Hwid {
        public static void signIn(boolean forceLogin, SignInHandler handler) {
            post(() -> handler.onResult(ON_ACTIVITY_RESULT_ERROR, null));
        }
    }

    public static final class Pay {
        private static volatile int testCode = PAY_STATE_CANCEL;
        private static volatile PayResultInfo testInfo;

        public static void pay(PayReq payReq, PayHandler handler) {
            final int code = testCode;
            final PayResultInfo info = testInfo;
            post(() -> handler.onResult(code, info));
        }

        /** For tests only: the answer of later pay calls. */
        public static void setResultForTest(int code, PayResultInfo info) {
            testCode = code;
            testInfo = info;
        }
    }
}
