// Stand-in for Huawei HMS Agent / HMS SDK 2.x (source kit, not served by a registry): a pay request.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String country;
    public String currency;
    public int sdkChannel;
    public String url;
    public String urlVer;
    public String merchantName;
    public String serviceCatalog;
    public String sign;
}
