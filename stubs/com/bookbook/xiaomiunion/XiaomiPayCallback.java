// Stand-in for the product-side Xiaomi union module (com.bookbook.xiaomiunion, not served by a registry): pay callback type (the app passes one
// with no methods).
package com.bookbook.xiaomiunion;

public interface XiaomiPayCallback {
}
