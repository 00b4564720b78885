/*
 * Plain holder for a version code, buy ID, success flag, payment ID, error text and extra JSON;
 * callDestroy clears only the object references.
 */
package com.solmero.app.payment.builder;

import org.json.JSONObject;

public class PaymentBuilderRequest {

    /**
     * Stays -1 until setVersionCode is called; buyID and paymentResult start at 0 and false.
     */
    private int versionCode = -1;
    private int buyID;
    private boolean paymentResult;
    private String paymentID = null;
    private String paymentError = null;
    private JSONObject otherMessage = null;

    //清空引用
    public void callDestroy() {
        if (paymentID != null) {
            paymentID = null;
        }
        if (paymentError != null) {
            paymentError = null;
        }
        if (otherMessage != null) {
            otherMessage = null;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getBuyID() {
        return buyID;
    }

    public void setBuyID(int buyID) {
        this.buyID = buyID;
    }

    public boolean getPaymentResult() {
        return paymentResult;
    }

    public void setPaymentResult(boolean paymentResult) {
        this.paymentResult = paymentResult;
    }

    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public String getPaymentError() {
        return paymentError;
    }

    public void setPaymentError(String paymentError) {
        this.paymentError = paymentError;
    }

    public void setOtherMessage(JSONObject mJSONObject) {
        this.otherMessage = mJSONObject;
    }

    public JSONObject getOtherMessage() {
        return otherMessage;
    }

}
