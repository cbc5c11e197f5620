package org.alipay;

import java.util.Map;

/**
 * 支付宝支付结果, read from the map PayTask.payV2 answers.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
