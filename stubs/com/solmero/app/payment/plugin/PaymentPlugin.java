package com.solmero.app.payment.plugin;

import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;

import java.util.UUID;

/**
 * Stand-in for the payment plugin (the maker's billing service, which is not rebuilt here).
 * It takes PaymentActivity's call and answers unpaid for pay and check, unless a test's own
 * call to setPaid(true) makes it answer paid.
 */
public class PaymentPlugin {

    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void call(int action, PaymentBuilder builder, PaymentBuilderRequest request) {
        if (action == 2) { // 插件版本号: versionCode is already in the request
            request.setPaymentResult(true);
            return;
        }
        request.setPaymentResult(paid);
        if (paid) {
            request.setPaymentID(action == 0 ? builder.getDevOrderID() : UUID.randomUUID().toString());
        } else {
            request.setPaymentError("未支付");
        }
    }
}
