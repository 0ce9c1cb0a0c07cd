// Stand-in for the BeeCloud payment SDK's BCPay: there is no payment service, so every payment
// request answers unpaid: the callback gets a BCPayResult with result "CANCEL". Only test code
// may set answer to BCPayResult.RESULT_SUCCESS to simulate a paid order.
package cn.beecloud;

import android.content.Context;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

    public static String answer = BCPayResult.RESULT_CANCEL;

    /** The amount (fen) of the latest payment request, for test code to read. */
    public static Integer lastBillTotalFee;

    private static final BCPay INSTANCE = new BCPay();

    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static BCPay getInstance(Context context) {
        return INSTANCE;
    }

    public static boolean isWXAppInstalledAndSupported() {
        return true;
    }

    public static boolean isWXPaySupported() {
        return true;
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        lastBillTotalFee = billTotalFee;
        reply(callback);
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        lastBillTotalFee = billTotalFee;
        reply(callback);
    }

    private static void reply(BCCallback callback) {
        if (callback != null) {
            callback.done(new BCPayResult(answer, 0, "", ""));
        }
    }

    public static void detachWechat() {
    }

    public static void clear() {
    }
}
