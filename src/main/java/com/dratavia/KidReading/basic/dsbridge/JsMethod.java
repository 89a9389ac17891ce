package com.dratavia.kidreading.basic.dsbridge;

import java.lang.reflect.Method;

/**
 * A bridge method found on the javascript object, and whether it takes a JsCallbackHandler.
 */
public class JsMethod {

    private final Method method;
    private final boolean hasCallback;

    public JsMethod(Method method, boolean hasCallback) {
        this.method = method;
        this.hasCallback = hasCallback;
    }

    public Method getMethod() {
        return method;
    }

    public boolean hasCallback() {
        return hasCallback;
    }
}
