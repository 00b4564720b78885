/*
 * Runs one plugin action when PaymentDexUpdata opens it: it loads the jar named by the Payment in
 * the intent, calls the plugin's static call method by reflection with the static action, the
 * shared PaymentBuilder and a fresh request, then sends that request to the builder's Handler and
 * closes itself. The action and the builder come from static fields, so setAction and
 * Payment.paymentBuilder must be set before the activity starts.
 */
package com.solmero.app.payment.maker;

import android.app.Activity;
import android.os.Bundle;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;

import dalvik.system.DexClassLoader;

/**
 * 载入插件, 把动作交给插件, 再把结果发给开发者的Handler
 */
public class PaymentActivity extends Activity {

    /**
     * 插件入口: public static void call(int action, PaymentBuilder builder, PaymentBuilderRequest request)
     */
    private static final String PLUGIN_CLASS = "com.solmero.app.payment.plugin.PaymentPlugin";
    /**
     * Stays -1 until setAction runs; it becomes the Message's what, which is how the Handler tells
     * actions apart.
     */
    private static int action = -1;

    public static void setAction(int mAction) {
        action = mAction;
    }

    public static int getAction() {
        return action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Payment payment = (Payment) getIntent().getSerializableExtra("payment");
        PaymentBuilder builder = Payment.paymentBuilder;
        PaymentBuilderRequest request = new PaymentBuilderRequest();
        request.setVersionCode((int) new PaymentPrefs(this).loadLong("time", 0));
        request.setBuyID(builder.getBuyID());
        if (!payment.dexInputFile.exists()) {
            request.setPaymentError("插件不存在:" + payment.dexInputFile);
        } else {
            try {
                DexClassLoader loader = new DexClassLoader(payment.dexInputFile.getAbsolutePath(),
                        payment.dexOutputFile.getAbsolutePath(), null, getClassLoader());
                loader.loadClass(PLUGIN_CLASS)
                        .getMethod("call", int.class, PaymentBuilder.class, PaymentBuilderRequest.class)
                        .invoke(null, action, builder, request);
            } catch (Exception e) {
                request.setPaymentResult(false);
                request.setPaymentError("插件载入失败:" + e);
            }
        }
        PaymentUtilsEx.logDebug("动作" + action + "结果:" + request.getPaymentResult());
        Payment.paymentBuilderRequest = request;
        // Sent on every path, so the Handler gets exactly one message per activity, with what set
        // to the action.
        builder.getHandler().obtainMessage(action, request).sendToTarget();
        finish();
    }
}
