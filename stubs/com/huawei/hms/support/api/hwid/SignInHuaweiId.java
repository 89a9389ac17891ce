// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): a signed-in Huawei account.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
