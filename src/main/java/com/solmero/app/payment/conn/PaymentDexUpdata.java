/*
 * Checks the update server for a newer plugin jar on a worker thread, then opens PaymentActivity
 * on the main thread with the Payment, whose plugin paths may by then point at the new version.
 * setChannelCode and setMode must run before start, since the worker reads both fields. updata
 * sends the version stored under the "time" preference, downloads into a private directory for
 * that version, saves the new version, repoints the Payment's dexInputFile and dexOutputFile, then
 * deletes the old directories. Any failure is only logged, and the activity still starts with the
 * plugin already on the device.
 */
package com.solmero.app.payment.conn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.config.ServerConfig;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;
import com.solmero.app.payment.widget.DimDialog;
import com.solmero.app.payment.widget.ProgressScreenPre;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 插件动态更新: 在线模式下向更新服务器询问新插件并下载, 然后启动PaymentActivity
 */
public class PaymentDexUpdata {

    /**
     * In milliseconds, used as both the connect and the read timeout for each of the two requests
     * made through read.
     */
    private static final int TIMEOUT = 15000;
    private final Context mContext;
    private final Payment payment;
    private String channelCode = null;
    /**
     * Online unless setMode changes it; any other value skips the server and opens the activity
     * straight away.
     */
    private int mode = PaymentBuilder.Loader.onLine;

    public PaymentDexUpdata(Context mContext, Payment payment) {
        this.mContext = mContext;
        this.payment = payment;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * @param showProgress 是否显示进度框
     */
    public void start(boolean showProgress) {
        // Shown here on the calling thread and dismissed only in the posted runnable, so the
        // dialog covers the whole network round trip.
        final DimDialog mDialog = showProgress ? new DimDialog(mContext) : null;
        if (mDialog != null) {
            mDialog.setContentView(new ProgressScreenPre(mContext));
            mDialog.show();
        }
        final Handler mHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The update finishes before the post, so the intent below carries the Payment
                // with its new plugin paths already set.
                if (mode == PaymentBuilder.Loader.onLine) {
                    updata();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Intent intent = new Intent(mContext, PaymentActivity.class);
                        intent.putExtra("payment", payment);
                        mContext.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /**
     * 服务器有更新的插件时下载到新版本的目录, 保存版本号并删除旧目录
     */
    private void updata() {
        PaymentPrefs mPrefs = new PaymentPrefs(mContext);
        // The stored version defaults to 0, so a first run asks with versionCode=0 and any
        // positive server version counts as newer.
        long versionCode = mPrefs.loadLong("time", 0);
        try {
            // A null channelCode makes URLEncoder.encode throw, and the catch below turns that
            // into a logged failure with no update.
            String url = ServerConfig.getUpdateUrl() + "?channelCode=" + URLEncoder.encode(channelCode, "UTF-8")
                    + "&versionCode=" + versionCode;
            PaymentUtilsEx.logDebug("检查更新:" + url);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw an IOException, which also ends in
            // the catch.
            read(url, answer);
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            // A missing isUpdate field reads as false, so the local plugin stays in use.
            if (!json.optBoolean("isUpdate")) {
                return;
            }
            long newVersionCode = json.getLong("versionCode");
            // Each version gets its own private directory, e.g. version 5 writes into index5, so
            // the new jar never overwrites the one in use.
            File newInputFile = new File(mContext.getDir("index" + newVersionCode, Context.MODE_PRIVATE), "PaymentRealDex.jar");
            // If the download throws, the stream is still closed and the version below is not
            // saved, so the next check asks again with the old number.
            OutputStream out = new FileOutputStream(newInputFile);
            try {
                read(json.getString("downloadUrl"), out);
            } finally {
                out.close();
            }
            // Android 14起DexClassLoader只载入只读的文件
            newInputFile.setReadOnly();
            // PaymentActivity reads this same key into the request's versionCode.
            mPrefs.saveLong("time", newVersionCode);
            // The old locations are captured before the Payment fields are repointed, because
            // afterwards these fields name the new directories.
            File oldInputDir = payment.dexInputFile.getParentFile();
            File oldOutputDir = payment.dexOutputFile;
            payment.dexInputFile = newInputFile;
            payment.dexOutputFile = mContext.getDir("outdex" + newVersionCode, Context.MODE_PRIVATE);
            PaymentUtilsEx.deleteRecursively(oldInputDir);
            PaymentUtilsEx.deleteRecursively(oldOutputDir);
            PaymentUtilsEx.logDebug("插件已更新:" + newVersionCode);
        } catch (Exception e) {
            PaymentUtilsEx.logDebug("更新失败, 使用本地插件:" + e);
        }
    }

    /**
     * Copies the response body into out in 8 KB chunks; the caller owns out and closes it.
     */
    private static void read(String url, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } finally {
            conn.disconnect();
        }
    }
}
