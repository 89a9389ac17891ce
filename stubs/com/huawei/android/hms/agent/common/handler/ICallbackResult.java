// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): the result callback of agent calls.
package com.huawei.android.hms.agent.common.handler;

public interface ICallbackResult<R> {
    void onResult(int rtnCode, R resultInfo);
}
