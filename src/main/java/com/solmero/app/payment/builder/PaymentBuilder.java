/*
 * Mutable parameter holder that callers fill through setters and pass to Payment.
 * Payment.checkParams reads the handler, channel ID, amount, order ID and user credentials from
 * it, and Payment forwards the channel ID and load-plugin index to PaymentDexUpdata. The nested
 * Type and Loader classes supply the int defaults for pluginType and loadPluginIndex, and Prop
 * holds further int codes. setBuyID and setPayMoney keep the first value ever set as the original,
 * so later changes do not lose the starting figure. callDestroy drops object references but leaves
 * numbers and flags as they are.
 */
package com.solmero.app.payment.builder;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.json.JSONObject;

public class PaymentBuilder {

    /**
     * 终端设备枚举型
     */
    public static class Type {

        public static final int phone = 0x00;      //手机

        public static final int smartTV = 0x01;    //电视

        public static final int monitor = 0x02;    //显示器

    }

    /**
     * loadPluginIndex takes one of these; Payment passes it to PaymentDexUpdata.setMode.
     */
    public static class Loader {

        /**
         * 载入插件模式
         */
        public static final int onLine = 0x00;    //在线

        public static final int offLine = 0x01;    //离线

    }

    public static class Prop {

        /**
         * 道具枚举
         */
        public static final int soft = 0x00;        //软件

        public static final int other = 0x01;        //其他

        public static final int virtualMoney = 0x02;//虚拟钱币

    }

    /**
     * With the defaults, a fresh builder describes a phone-type, online-loading order with one
     * prop until setters change them.
     */
    private int pluginType = Type.phone;
    private int loadPluginIndex = Loader.onLine;
    /**
     * Stays -1 until setBuyID is called, and originalBuyID starts at the same value.
     */
    private int buyID = -1;

    private int originalBuyID = -1;
    /**
     * Must be non-blank after trimming for Payment to accept the builder; it is also forwarded to
     * PaymentDexUpdata.setChannelCode.
     */
    private String channelID = null;
    /**
     * Payment rejects values of 0 or less for the pay and account-pay actions.
     */
    private float payMoney = 0.0f;

    private float originalMoney = 0.0f;
    private int realMoney = 0;
    private int realScore = 0;

    /**
     * True until the first setPayMoney or setBuyID call, which makes that first value stick as the
     * original; callDestroy does not reset these, so a reused builder keeps its old originals.
     */
    private boolean initOriginalMoney = true;
    private boolean initOriginalBuyID = true;

    private String orderTitle = null;
    private String orderSource = null;
    private JSONObject otherMessage = null;
    /**
     * Must be non-null for every Payment call*, otherwise the builder is rejected.
     */
    private Handler handler = null;
    private String packageName = null;
    private String propType = null;
    private int propCounts = 1;
    /**
     * userID and userPassword must be non-blank only for the callPayVB action.
     */
    private String userID = null;
    private String userPassword = null;
    private Drawable orderIcon;
    private String orderIconUrl = null;
    private String orderDesc = null;
    private String devBackURL = null;
    /**
     * Checked only for the status-query action, where it must be 1 to 255 characters after
     * trimming.
     */
    private String devOrderID = null;
    /**
     * The only string field with a non-null default; callDestroy nulls it like the rest, so
     * getCaifutongTitle returns null afterwards.
     */
    private String caifutongTitle = "欢迎使用财付通";
    private String kuaiqianCardType = null;
    private String kuaiqianCardID = null;
    private String kuaiqianCardTypeEx = null;

    private int cardMoney = 0;
    private String cardCode = null;
    private String cardPassword = null;
    private String cardTypeCombine = null;

    public int getPluginType() {
        return pluginType;
    }

    public void setPluginType(int pluginType) {
        this.pluginType = pluginType;
    }

    public int getLoadPluginIndex() {
        return loadPluginIndex;
    }

    public void setLoadPluginIndex(int loadPluginIndex) {
        this.loadPluginIndex = loadPluginIndex;
    }

    public int getBuyID() {
        return buyID;
    }

    /**
     * The first call also records the value as originalBuyID, and later calls change only buyID;
     * e.g. setBuyID(5) then setBuyID(7) leaves originalBuyID 5 and buyID 7.
     */
    public void setBuyID(int buyID) {
        if (initOriginalBuyID) {
            initOriginalBuyID = false;
            setOriginalBuyID(buyID);
        }
        this.buyID = buyID;
    }

    public int getOriginalBuyID() {
        return originalBuyID;
    }

    /**
     * Overwrites the original directly without clearing initOriginalBuyID, so setOriginalBuyID(3)
     * followed by a first setBuyID(5) ends with originalBuyID 5.
     */
    public void setOriginalBuyID(int buyID) {
        this.originalBuyID = buyID;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public float getPayMoney() {
        return payMoney;
    }

    /**
     * Same first-value rule as setBuyID: setPayMoney(10f) then setPayMoney(8f) gives originalMoney
     * 10 and payMoney 8.
     */
    public void setPayMoney(float money) {

        if (initOriginalMoney) {
            initOriginalMoney = false;
            setOriginalMoney(money);
        }
        this.payMoney = money;
    }

    public float getOriginalMoney() {
        return originalMoney;
    }

    /**
     * Like setOriginalBuyID, this leaves the init flag alone, so the first setPayMoney still
     * replaces a value set here.
     */
    public void setOriginalMoney(float money) {
        this.originalMoney = money;
    }

    public int getRealMoney() {
        return realMoney;
    }

    public void setRealMoney(int realMoney) {
        this.realMoney = realMoney;
    }

    public int getRealScore() {
        return realScore;
    }

    public void setRealScore(int realScore) {
        this.realScore = realScore;
    }

    public final String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPropType() {
        return propType;
    }

    public void setPropType(String propType) {
        this.propType = propType;
    }

    public int getPropCounts() {
        return propCounts;
    }

    public void setPropCounts(int propCounts) {
        this.propCounts = propCounts;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public final Drawable getOrderIcon() {
        return orderIcon;
    }

    public final void setOrderIcon(Drawable orderIcon) {
        this.orderIcon = orderIcon;
    }

    public final String getOrderIconUrl() {
        return orderIconUrl;
    }

    public final void setOrderIconUrl(String orderIconUrl) {
        this.orderIconUrl = orderIconUrl;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getDevBackURL() {
        return devBackURL;
    }

    public void setDevBackURL(String devBackURL) {
        this.devBackURL = devBackURL;
    }

    public String getDevOrderID() {
        return devOrderID;
    }

    public void setDevOrderID(String devOrderID) {
        this.devOrderID = devOrderID;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public JSONObject getOtherMessage() {
        return otherMessage;
    }

    public void setOtherMessage(JSONObject otherMessage) {
        this.otherMessage = otherMessage;
    }

    public String getCaifutongTitle() {
        return caifutongTitle;
    }

    public void setCaifutongTitle(String caifutongTitle) {
        this.caifutongTitle = caifutongTitle;
    }

    public String getKuaiqianCardType() {
        return kuaiqianCardType;
    }

    public void setKuaiqianCardType(String kuaiqianCardType) {
        this.kuaiqianCardType = kuaiqianCardType;
    }

    public String getKuaiqianCardID() {
        return kuaiqianCardID;
    }

    public void setKuaiqianCardID(String kuaiqianCardID) {
        this.kuaiqianCardID = kuaiqianCardID;
    }

    public String getKuaiqianCardTypeEx() {
        return kuaiqianCardTypeEx;
    }

    public void setKuaiqianCardTypeEx(String kuaiqianCardTypeEx) {
        this.kuaiqianCardTypeEx = kuaiqianCardTypeEx;
    }

    public int getCardMoney() {
        return cardMoney;
    }

    public void setCardMoney(int cardMoney) {
        this.cardMoney = cardMoney;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }

    public String getCardTypeCombine() {
        return cardTypeCombine;
    }

    public void setCardTypeCombine(String cardTypeCombine) {
        this.cardTypeCombine = cardTypeCombine;
    }

    //清空引用
    public void callDestroy() {
        // Only object references are nulled; buyID, the money fields, counts and the init flags
        // keep their values, so a builder reused after this still carries its numbers and
        // originals.
        if (channelID != null) {
            channelID = null;
        }
        if (orderTitle != null) {
            orderTitle = null;
        }
        if (orderSource != null) {
            orderSource = null;
        }
        if (otherMessage != null) {
            otherMessage = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (packageName != null) {
            packageName = null;
        }
        if (propType != null) {
            propType = null;
        }
        if (userID != null) {
            userID = null;
        }
        if (userPassword != null) {
            userPassword = null;
        }
        if (orderIcon != null) {
            orderIcon = null;
        }
        if (orderIconUrl != null) {
            orderIconUrl = null;
        }
        if (orderDesc != null) {
            orderDesc = null;
        }
        if (devBackURL != null) {
            devBackURL = null;
        }
        if (devOrderID != null) {
            devOrderID = null;
        }
        if (caifutongTitle != null) {
            caifutongTitle = null;
        }
        if (kuaiqianCardType != null) {
            kuaiqianCardType = null;
        }
        if (kuaiqianCardID != null) {
            kuaiqianCardID = null;
        }
        if (kuaiqianCardTypeEx != null) {
            kuaiqianCardTypeEx = null;
        }
        if (cardCode != null) {
            cardCode = null;
        }
        if (cardPassword != null) {
            cardPassword = null;
        }
        if (cardTypeCombine != null) {
            cardTypeCombine = null;
        }
    }
}
