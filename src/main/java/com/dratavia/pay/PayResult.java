package com.dratavia.pay;

import java.util.Map;

/**
 * 支付宝支付结果: the map payV2 returns, read by parse().
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * A null map leaves every value null, so the status check reports a failure.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /**
     * "9000" paid, "8000" processing, "6001" cancelled, anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The memo text Alipay gives with the status.
     */
    public String getMessage() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
