/*
 * Public entry point for the payment feature. The constructor builds private dex directory paths
 * from a stored "time" value. Each call* method records an action code on PaymentActivity,
 * validates the caller's PaymentBuilder, stores it in a static field and hands this instance to a
 * new PaymentDexUpdata to start the work. Validation reads the action back from PaymentActivity,
 * so setAction must run before checkParams. The builder and the PaymentBuilderRequest live in
 * static fields shared by every Payment instance, and callDestroy clears both; failures are
 * reported as numbered codes on stderr or in a toast, never as exceptions.
 */
package com.solmero.app.payment.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.config.ServerConfig;
import com.solmero.app.payment.conn.PaymentDexUpdata;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 开放API
 */
public class Payment implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Public so the PaymentDexUpdata that receives this instance can reach them; both stay null
     * when the constructor got a null Context.
     */
    public File dexInputFile = null;
    public File dexOutputFile = null;
    /**
     * Static, so the last validated builder is shared by all Payment instances and replaced by
     * each call that passes validation; callDestroy releases it.
     */
    public static PaymentBuilder paymentBuilder = null;
    public static PaymentBuilderRequest paymentBuilderRequest = null;
    /**
     * Set only by the constructor; every call* method does nothing when it is false, apart from
     * recording its action.
     */
    private boolean isInitSucc = false;

    public Payment(Context mContext) {
        if (mContext != null) {
            isInitSucc = true;
            PaymentPrefs mPrefs = new PaymentPrefs(mContext);
            // Both directory names embed this value, e.g. 0 gives "index0" and "outdex0"; when
            // nothing is stored the default 0 is used and then written back under the same key.
            long versionCode = mPrefs.loadLong("time", 0);
            dexInputFile = new File(mContext.getDir("index" + versionCode, Context.MODE_PRIVATE), "PaymentRealDex.jar");
            dexOutputFile = mContext.getDir("outdex" + versionCode, Context.MODE_PRIVATE);
            mPrefs.saveLong("time", versionCode);
        } else {
            isInitSucc = false;
            System.err.println("错误码:0000");
        }
    }

    /**
     * 需要用户账号和密码的支付
     */
    public void callPayVB(Context mContext, PaymentBuilder builder) {
        // Recorded before validation because checkParams chooses its action-specific checks from
        // PaymentActivity.getAction(); the action stays set even when init failed or validation
        // rejects the call.
        PaymentActivity.setAction(3);
        if (isInitSucc && checkParams(mContext, builder)) {
            paymentBuilder = builder;
            PaymentDexUpdata mUpdata = new PaymentDexUpdata(mContext, this);
            mUpdata.setChannelCode(builder.getChannelID());
            mUpdata.setMode(builder.getLoadPluginIndex());
            // False here, as in callCheck and callVersionCode; only callStart passes true.
            mUpdata.start(false);
        }
    }

    /**
     * 支付
     */
    public void callStart(Context mContext, PaymentBuilder builder) {
        PaymentActivity.setAction(1);
        if (isInitSucc && checkParams(mContext, builder)) {
            paymentBuilder = builder;
            PaymentDexUpdata mUpdata = new PaymentDexUpdata(mContext, this);
            mUpdata.setChannelCode(builder.getChannelID());
            mUpdata.setMode(builder.getLoadPluginIndex());
            mUpdata.start(true);
        }
    }

    /**
     * 交易状态查询
     */
    public void callCheck(Context mContext, PaymentBuilder builder) {
        PaymentActivity.setAction(0);
        if (isInitSucc && checkParams(mContext, builder)) {
            paymentBuilder = builder;
            PaymentDexUpdata mUpdata = new PaymentDexUpdata(mContext, this);
            mUpdata.setChannelCode(builder.getChannelID());
            mUpdata.setMode(builder.getLoadPluginIndex());
            mUpdata.start(false);
        }
    }

    /**
     * 获取插件版本号
     */
    public void callVersionCode(Context mContext, PaymentBuilder builder) {
        // Action 2 has no case in checkParams, so only the common checks apply to this call.
        PaymentActivity.setAction(2);
        if (isInitSucc && checkParams(mContext, builder)) {
            paymentBuilder = builder;
            PaymentDexUpdata mUpdata = new PaymentDexUpdata(mContext, this);
            mUpdata.setChannelCode(builder.getChannelID());
            mUpdata.setMode(builder.getLoadPluginIndex());
            mUpdata.start(false);
        }
    }

    /**
     * 释放资源
     */
    public void callDestroy() {
        // Lets each holder null its own references before the static link is dropped; a second
        // call does nothing because both fields are already null.
        if (paymentBuilder != null) {
            paymentBuilder.callDestroy();
            paymentBuilder = null;
        }
        if (paymentBuilderRequest != null) {
            paymentBuilderRequest.callDestroy();
            paymentBuilderRequest = null;
        }
    }

    /**
     * 检测参数
     */
    private boolean checkParams(Context mContext, PaymentBuilder builder) {
        // Checks run in a fixed order and stop at the first failure, so exactly one code is
        // reported; only the null-Context case goes to stderr because a toast needs a Context.
        if (mContext == null) {
            System.err.println("错误码:0000");
            return false;
        }
        if (!isNetworkAvailable(mContext)) {
            PaymentUtilsEx.showToast(mContext, "错误码:0001");
            return false;
        }
        if (builder == null) {
            PaymentUtilsEx.showToast(mContext, "错误码:0002");
            return false;
        }
        if (builder.getHandler() == null) {
            PaymentUtilsEx.showToast(mContext, "错误码:0003");
            return false;
        }
        if (builder.getChannelID() == null || builder.getChannelID().trim().length() == 0) {
            PaymentUtilsEx.showToast(mContext, "错误码:0004");
            return false;
        }
        // Uses the action set by the calling method just before; an action without a case, such as
        // 2, goes straight on to the otherMessage flags.
        switch (PaymentActivity.getAction()) {
            case 0: // 交易状态查询
                // The order ID must be 1 to 255 characters after trimming, so an all-space ID or a
                // 256-character ID is rejected.
                if (builder.getDevOrderID() == null
                        || builder.getDevOrderID().trim().length() == 0
                        || builder.getDevOrderID().trim().length() > 255) {
                    PaymentUtilsEx.showToast(mContext, "错误码:0006");
                    return false;
                }
                break;
            case 1: // 支付
                // Zero and negative amounts fail, e.g. 0.0f is rejected here before any work
                // starts.
                if (builder.getPayMoney() <= 0) {
                    PaymentUtilsEx.showToast(mContext, "错误码:0005");
                    return false;
                }
                break;
            case 3: // 需要用户账号和密码的支付
                if (builder.getPayMoney() <= 0) {
                    PaymentUtilsEx.showToast(mContext, "错误码:0005");
                    return false;
                }
                if (builder.getUserID() == null || builder.getUserID().trim().length() == 0) {
                    PaymentUtilsEx.showToast(mContext, "错误码:0007");
                    return false;
                }
                if (builder.getUserPassword() == null || builder.getUserPassword().trim().length() == 0) {
                    PaymentUtilsEx.showToast(mContext, "错误码:0008");
                    return false;
                }
                break;
        }
        // Reached only when every check passed; these flags only ever switch the ServerConfig
        // statics on, never off, so once enabled they stay on for later calls unless other code
        // resets them.
        final JSONObject otherMessage = builder.getOtherMessage();
        if (otherMessage != null && otherMessage.optBoolean("isOpenTest")) {
            ServerConfig.useTestServer = true;
            PaymentUtilsEx.logDebug("开启测试连接");
        }
        if (otherMessage != null && otherMessage.optBoolean("isOpenLog")) {
            ServerConfig.logEnabled = true;
            PaymentUtilsEx.logDebug("开启后台打印");
        }

        return true;
    }

    /**
     * 检测网络是否可用
     */
    private boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when no network is active, so both that case and a
        // network that is not yet connected count as unavailable.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
