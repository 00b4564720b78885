/*
 * Drives each public call of Payment from a Robolectric host Activity, as an app would, and checks
 * what reaches the builder's Handler. Tests that go online start PaymentServer on a free loopback
 * port and route the JVM's HTTP traffic to it through the proxy properties, so the real update URL
 * stays unchanged. finish() waits for the update thread, runs the PaymentActivity it starts and
 * returns the single message that activity sends. Static state in ServerConfig, PaymentActivity,
 * Payment and PaymentPlugin outlives a test, so tearDown resets all of it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.config.ServerConfig;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.plugin.PaymentPlugin;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.widget.DimDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/**
 * Each call of Payment, called as a host Activity calls it, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity host;
    private PaymentServer server;
    /**
     * Filled on the main looper by the builder's Handler; finish() expects exactly one entry.
     */
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, so it can start activities and
        // show dialogs.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.server.stop(0);
        }
        // Cleared so that a later test without a server does not send its traffic to a closed
        // proxy port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ServerConfig.useTestServer = false;
        ServerConfig.logEnabled = false;
        PaymentActivity.setAction(-1);
        Payment.paymentBuilder = null;
        Payment.paymentBuilderRequest = null;
        PaymentPlugin.setPaid(false);
    }

    /** starts the update server stand-in and points the JVM's HTTP proxy at it */
    private byte[] startServer(long version) throws Exception {
        File plugin = pluginJar(temp.newFile("served.jar"));
        // Port 0 lets the system pick a free port, which port() reads back.
        server = new PaymentServer(0, version, plugin.toPath());
        // With the proxy set, HttpURLConnection sends the update request to the local server
        // whatever host the update URL names; the server builds the download URL from the Host
        // header, so the download takes the same route.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return Files.readAllBytes(plugin.toPath());
    }

    private static File pluginJar(File file) throws Exception {
        // Needed when the target is a Payment's dexInputFile whose directory does not exist yet.
        file.getParentFile().mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
            // One classes.dex entry holding three bytes; the tests only compare these bytes and
            // check whether the file exists.
            jar.putNextEntry(new ZipEntry("classes.dex"));
            jar.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    private PaymentBuilder builder() {
        PaymentBuilder builder = new PaymentBuilder();
        // These values pass every input check (a non-blank channel and a positive amount), and 42
        // comes back as the request's buyID.
        builder.setChannelID("channel-1");
        builder.setPayMoney(6.0f);
        builder.setBuyID(42);
        builder.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the original Message once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        });
        return builder;
    }

    /** lets the update thread finish, runs the PaymentActivity it starts, and returns the Handler's message */
    private Message finish() throws Exception {
        Intent started = null;
        // Polls up to 200 times 50 ms, about 10 seconds; each idle runs the runnable that the
        // update thread posted, which records the startActivity call on the host.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("PaymentActivity not started", started);
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity runs onCreate, which calls the plugin and sends the message; the
        // idle below delivers that message to the Handler.
        Robolectric.buildActivity(PaymentActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        // The same object, not just an equal one: the activity stores the very request it sends.
        assertTrue(messages.get(0).obj == Payment.paymentBuilderRequest);
        return messages.get(0);
    }

    private long storedVersion() {
        return new PaymentPrefs(host).loadLong("time", 0);
    }

    @Test
    public void payOnlineTakesTheNewerPluginAndGivesTheHandlerTheRequest() throws Exception {
        // Server version 5 is newer than the stored 0, so the update runs.
        byte[] served = startServer(5);
        Payment payment = new Payment(host);
        // Writing a jar at the current path makes the old directory exist, so that its deletion
        // can be checked.
        File oldJar = pluginJar(payment.dexInputFile);
        File oldOutdex = payment.dexOutputFile;

        payment.callStart(host, builder());
        // callStart shows the progress dialog at once, on the calling thread, before any network
        // work.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DimDialog);
        assertTrue(dialog.isShowing());
        Message msg = finish();

        assertFalse(dialog.isShowing());
        assertEquals(5, storedVersion());
        assertArrayEquals(served, Files.readAllBytes(new File(host.getDir("index5", Context.MODE_PRIVATE), "PaymentRealDex.jar").toPath()));
        assertFalse(oldJar.getParentFile().exists());
        assertFalse(oldOutdex.exists());
        assertEquals(1, msg.what);
        PaymentBuilderRequest request = (PaymentBuilderRequest) msg.obj;
        // 5 because the version is saved before PaymentActivity reads it into the request;
        // callStart arrives as action 1.
        assertEquals(5, request.getVersionCode());
        assertEquals(42, request.getBuyID());
        // PaymentPlugin is left unpaid here, so it answers with the unpaid error.
        assertFalse(request.getPaymentResult());
        assertEquals("未支付", request.getPaymentError());
    }

    @Test
    public void payWithAccountAndPassword() throws Exception {
        startServer(1);
        PaymentPlugin.setPaid(true);
        PaymentBuilder builder = builder();
        builder.setUserID("user");
        builder.setUserPassword("secret");
        new Payment(host).callPayVB(host, builder);
        // callPayVB starts without a progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Message msg = finish();
        // callPayVB arrives as action 3, and the paid plugin sets a payment ID.
        assertEquals(3, msg.what);
        assertTrue(((PaymentBuilderRequest) msg.obj).getPaymentResult());
        assertNotNull(((PaymentBuilderRequest) msg.obj).getPaymentID());
    }

    @Test
    public void checkAsksTheOrderByDevOrderID() throws Exception {
        startServer(1);
        PaymentPlugin.setPaid(true);
        PaymentBuilder builder = builder();
        builder.setDevOrderID("order-7");
        new Payment(host).callCheck(host, builder);
        Message msg = finish();
        // callCheck arrives as action 0, and the ID handed back is the DevOrderID.
        assertEquals(0, msg.what);
        assertEquals("order-7", ((PaymentBuilderRequest) msg.obj).getPaymentID());
    }

    @Test
    public void versionCodeIsTheServersAfterTheUpdate() throws Exception {
        startServer(7);
        new Payment(host).callVersionCode(host, builder());
        Message msg = finish();
        // callVersionCode arrives as action 2 and reports the version that was just downloaded.
        assertEquals(2, msg.what);
        assertEquals(7, ((PaymentBuilderRequest) msg.obj).getVersionCode());
    }

    @Test
    public void destroyClearsTheBuilderAndTheLastResult() throws Exception {
        Payment payment = new Payment(host);
        PaymentBuilder builder = builder();
        // Offline needs no server; with no jar the request carries the missing-plugin error, which
        // callDestroy must clear as well.
        builder.setLoadPluginIndex(PaymentBuilder.Loader.offLine);
        payment.callVersionCode(host, builder);
        PaymentBuilderRequest request = (PaymentBuilderRequest) finish().obj;

        payment.callDestroy();
        assertNull(Payment.paymentBuilder);
        assertNull(Payment.paymentBuilderRequest);
        assertNull(builder.getHandler());
        assertNull(builder.getChannelID());
        assertNull(request.getPaymentError());
    }

    @Test
    public void offlineAsksNoServerAndReportsAMissingPlugin() throws Exception {
        // A server is running, so an empty request list shows that offline mode skipped it, not
        // that it failed to reach it.
        startServer(9);
        PaymentBuilder builder = builder();
        builder.setLoadPluginIndex(PaymentBuilder.Loader.offLine);
        new Payment(host).callStart(host, builder);
        PaymentBuilderRequest request = (PaymentBuilderRequest) finish().obj;
        assertTrue(server.requests.isEmpty());
        assertEquals(0, storedVersion());
        assertFalse(request.getPaymentResult());
        assertTrue(request.getPaymentError().startsWith("插件不存在"));
    }

    @Test
    public void unreachableServerLeavesThePluginOnTheDeviceInUse() throws Exception {
        startServer(9);
        // Stopping the server makes the proxied connection fail, so updata logs the failure and
        // keeps the local jar and the stored version.
        server.server.stop(0);
        PaymentPlugin.setPaid(true);
        Payment payment = new Payment(host);
        pluginJar(payment.dexInputFile);
        payment.callStart(host, builder());
        PaymentBuilderRequest request = (PaymentBuilderRequest) finish().obj;
        assertEquals(0, storedVersion());
        assertTrue(payment.dexInputFile.exists());
        // The local jar is used and the paid plugin answers, so the result is true.
        assertTrue(request.getPaymentResult());
    }

    @Test
    public void otherMessageSwitchesOnTheTestServerAndTheLog() throws Exception {
        startServer(1);
        PaymentBuilder builder = builder();
        // isOpenTest switches the update URL to the test server and isOpenLog turns on logDebug
        // output; the URL below is read after the call, so it already names the test server.
        builder.setOtherMessage(new JSONObject().put("isOpenTest", true).put("isOpenLog", true));
        new Payment(host).callVersionCode(host, builder);
        finish();
        assertEquals(1, server.requests.size());
        // Through a proxy the request line carries the full URL, so the recorded URI starts with
        // the update URL itself.
        assertTrue(server.requests.get(0).toString().startsWith(ServerConfig.getUpdateUrl() + "?channelCode=channel-1"));
        assertTrue(ServerConfig.useTestServer);
        assertFalse(ShadowLog.getLogsForTag("Fuck").isEmpty());
    }

    @Test
    public void inputChecksShowTheirErrorCodes() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A null context or activity is reported on System.err, not in a Toast, so stderr is
        // captured for these two calls.
        System.setErr(new PrintStream(printed, true, "UTF-8"));
        try {
            new Payment(null).callStart(host, builder());
            new Payment(host).callStart(null, builder());
        } finally {
            System.setErr(err);
        }
        assertEquals("错误码:0000\n错误码:0000\n", printed.toString("UTF-8"));

        // The other codes show as Toasts; each builder below breaks one rule, e.g. a blank channel
        // gives 0004 and a zero amount gives 0005.
        Payment payment = new Payment(host);
        payment.callStart(host, null);
        assertEquals("错误码:0002", ShadowToast.getTextOfLatestToast());
        PaymentBuilder noHandler = builder();
        noHandler.setHandler(null);
        payment.callStart(host, noHandler);
        assertEquals("错误码:0003", ShadowToast.getTextOfLatestToast());
        PaymentBuilder noChannel = builder();
        noChannel.setChannelID(" ");
        payment.callStart(host, noChannel);
        assertEquals("错误码:0004", ShadowToast.getTextOfLatestToast());
        PaymentBuilder noMoney = builder();
        noMoney.setPayMoney(0);
        payment.callStart(host, noMoney);
        assertEquals("错误码:0005", ShadowToast.getTextOfLatestToast());
        // The default builder has no DevOrderID for callCheck and no UserID for callPayVB.
        payment.callCheck(host, builder());
        assertEquals("错误码:0006", ShadowToast.getTextOfLatestToast());
        payment.callPayVB(host, builder());
        assertEquals("错误码:0007", ShadowToast.getTextOfLatestToast());
        PaymentBuilder noPassword = builder();
        noPassword.setUserID("user");
        payment.callPayVB(host, noPassword);
        assertEquals("错误码:0008", ShadowToast.getTextOfLatestToast());
        // A network that is still connecting, and then no network at all, both give 0001.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        payment.callStart(host, builder());
        assertEquals("错误码:0001", ShadowToast.getTextOfLatestToast());
        // Reset so that the second 0001 assertion can't pass by reading the earlier Toast again.
        ShadowToast.reset();
        connectivity.setActiveNetworkInfo(null);
        payment.callStart(host, builder());
        assertEquals("错误码:0001", ShadowToast.getTextOfLatestToast());

        // None of the failed checks showed a dialog, started the activity or stored the builder.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(Payment.paymentBuilder);
    }
}
