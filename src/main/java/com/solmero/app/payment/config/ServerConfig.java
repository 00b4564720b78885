/*
 * Process-wide static switches for logging and the test server, plus the choice of update-check
 * address based on the test flag.
 */
package com.solmero.app.payment.config;

public class ServerConfig {

    /**
     * 是否打印后台信息
     */
    public static boolean logEnabled = false;

    /**
     * 是否启用测试服
     */
    public static boolean useTestServer = false;
    private static final String RELEASE_URL = "http://pay.example/payapi/api/sdk/isupdate";
    private static final String TEST_URL = "http://203.0.113.10:8080/payapi/api/sdk/isupdate";

    /**
     * get动态版本更新url
     */
    public static String getUpdateUrl() {
        // The flag is read on every call, so turning useTestServer on through Payment.checkParams
        // affects the next call.
        if (useTestServer) {
            return TEST_URL;
        } else {
            return RELEASE_URL;
        }
    }
}
