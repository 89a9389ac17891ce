// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud, not served by a registry): the success code.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
