// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): a pay result.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    private String orderID;

    public String getOrderID() {
        return orderID;
    }
}
