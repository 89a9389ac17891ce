// Stand-in for the product-side Xiaomi union module (com.bookbook.xiaomiunion, not served by a registry): login result callback.
package com.bookbook.xiaomiunion;

import java.util.Map;

public interface XiaomiLoginCallback {
    void onNotLogin();

    void onSuccess(Map<String, Object> abilitiesMap);

    void onFailure(int errorCode);
}
