/*
 * Drives the SDK end to end under Robolectric against a JDK HttpServer on a free loopback port.
 * The server records each request in exchanges and answers with replyBody, replyStatus and, when
 * set, a Set-Cookie header. Most tests build a call with ApiProxy, then pump the main looper in
 * await until the listener records exactly one outcome. Others call the network channel, the loopj
 * client, the upload builders, encryption or state code directly. setUp starts a new server and
 * points the online base URL at it before syncInit, but static SDK state carries over from test to
 * test.
 */
package com.dravilia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.listener.ApiCallback;
import com.dravilia.api.networkthreepart.BaseHttpClient;
import com.dravilia.api.networkthreepart.UploadNetThreePartRequestBuilderImpl;
import com.dravilia.api.networkthreepart.UploadNetworkThreePartListenerAdapter;
import com.dravilia.api.protocol.builder.ProtocolParamBuilderImpl;
import com.dravilia.api.task.ApiTaskFuture;
import com.dravilia.api.upload.entity.RespFileInfo;
import com.dravilia.api.upload.entity.UploadRequestProp;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.listener.FileUploadListener;
import com.dravilia.api.util.ApiConvert;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.NetworkCallback;
import com.dravilia.net.channel.NetworkHelper;
import com.dravilia.net.channel.Request;
import com.dravilia.net.channel.Response;
import com.dravilia.net.entity.DefaultRequestImpl;
import com.dravilia.security.util.EncryptHelper;
import com.dravilia.security.util.HexUtil;
import com.dravilia.security.util.rsa.RSAEncryptUtil;
import com.dravilia.xstate.XState;
import com.dravilia.xstate.util.PhoneInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * ApiProxy.build(...).asyncRequest() against a local HTTP server, as the app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiProxyTest {

    /** What the server received. */
    static class Exchange {
        String method;
        String path;
        String query;
        String cookie;
        /**
         * Decoded as UTF-8, so tests can compare it with text that holds Chinese characters.
         */
        String body;
    }

    /** The listener the app would give; records the one callback that arrives. */
    static class Callback implements ApiCallback.ApiBasicListener {
        /**
         * volatile because the callback can run on a thread other than the one polling in await.
         * kind is written last, so a non-null value means response and outDo are already visible.
         */
        volatile String kind;
        ApiResponse response;
        Object outDo;

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            this.response = response;
            this.outDo = outDo;
            kind = "success";
        }

        @Override
        public void onSystemError(ApiResponse response, Object reqContext) {
            this.response = response;
            kind = "systemError";
        }

        @Override
        public void onError(ApiResponse response, Object reqContext) {
            this.response = response;
            kind = "error";
        }
    }

    /**
     * Public class with public fields, so the data object in a reply can be bound into it.
     */
    public static class User {
        public int userId;
        public String nickname;
    }

    private HttpServer server;
    /**
     * The server's handler thread writes to this list while the test thread reads it, hence
     * copy-on-write.
     */
    private final List<Exchange> exchanges = new CopyOnWriteArrayList<Exchange>();
    /**
     * The default reply is a success envelope with errCode 0 and no data. JUnit makes a new
     * instance per test, so a test's changes to the reply fields do not leak into the next.
     */
    private volatile String replyBody = "{\"errCode\":0,\"errMsg\":\"\"}";
    private volatile String replyCookie;
    private volatile int replyStatus = 200;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" catches every path.
        server.createContext("/", this::handle);
        server.start();
        context = RuntimeEnvironment.getApplication();
        ApiSDK.setGlobalEnvMode(EnvModeEnum.ONLINE);
        // The base URL is given as host and port with no scheme.
        ApiSDK.setDefaultBaseUrl(EnvModeEnum.ONLINE, "127.0.0.1:" + server.getAddress().getPort());
        ApiSDK.syncInit(context);
    }

    @After
    public void tearDown() {
        // stop(0) shuts down at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Exchange e = new Exchange();
        e.method = ex.getRequestMethod();
        // The raw path and query keep their percent escapes, so tests check the exact encoding the
        // client sent.
        e.path = ex.getRequestURI().getRawPath();
        e.query = ex.getRequestURI().getRawQuery();
        e.cookie = ex.getRequestHeaders().getFirst("Cookie");
        // The whole request body is read before the reply is written.
        e.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        exchanges.add(e);
        if (replyCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", replyCookie);
        }
        byte[] out = replyBody.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        // For an empty replyBody, length 0 makes HttpServer use chunked encoding with no data, not
        // -1, which would mean no body at all.
        ex.sendResponseHeaders(replyStatus, out.length);
        // Closing the response stream ends the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Sends one request and runs the main looper until its callback arrives. */
    private Callback request(ApiInfo apiInfo, Object data, Class<?> outClass) throws InterruptedException {
        Callback callback = new Callback();
        ApiProxy.build(context, apiInfo, data).addListener(callback).setOutClass(outClass).asyncRequest();
        return await(callback);
    }

    private static Callback await(Callback callback) throws InterruptedException {
        // Polls for up to 15 seconds. Each pass runs whatever the main looper has queued, so
        // posted callbacks get delivered, then sleeps 10 ms to let the network threads move on.
        long deadline = System.currentTimeMillis() + 15000;
        while (callback.kind == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails here, so later assertions never run against a null response.
        assertNotNull("no callback", callback.kind);
        return callback;
    }

    private static ApiInfo api(String name, MethodEnum method) {
        ApiInfo apiInfo = new ApiInfo(name, "1.0");
        apiInfo.setRequestMethod(method);
        return apiInfo;
    }

    private Exchange last() {
        // Throws if no request reached the server, which also fails the calling test.
        return exchanges.get(exchanges.size() - 1);
    }

    @Test
    public void successBindsDataAndErrCodeGivesOnError() throws Exception {
        // A reply with errCode 0 and a data object must reach onSuccess with the data bound into a
        // User.
        replyBody = "{\"errCode\":0,\"errMsg\":\"\",\"data\":{\"userId\":1001,\"nickname\":\"tom\"}}";
        Callback ok = request(api("/user/info", MethodEnum.GET), null, User.class);
        assertEquals("success", ok.kind);
        assertEquals(0, ok.response.getRtCode());
        User user = (User) ok.outDo;
        assertEquals(1001, user.userId);
        assertEquals("tom", user.nickname);

        // A nonzero errCode in an HTTP 200 reply goes to onError, not onSystemError. The code and
        // message are copied into the response and nothing is bound.
        replyBody = "{\"errCode\":10001,\"errMsg\":\"手机号或密码错误\"}";
        Callback failed = request(api("/user/login", MethodEnum.POST), null, User.class);
        assertEquals("error", failed.kind);
        assertEquals(10001, failed.response.getRtCode());
        assertEquals("手机号或密码错误", failed.response.getRtMsg());
        assertNull(failed.outDo);
    }

    @Test
    public void urlPlaceholdersMethodsAndQuery() throws Exception {
        // Each ${} is filled in order from the replace values; the path that reaches the server
        // ends with a slash.
        ApiInfo get = api("/address/${}/orders/${}", MethodEnum.GET);
        get.setReplaceValues(new String[]{"12", "34"});
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", 2);
        params.put("city", "上海");
        request(get, params, null);
        Exchange e = last();
        assertEquals("GET", e.method);
        assertEquals("/address/12/orders/34/", e.path);
        // A GET carries the protocol fields first and the data map after them. HashMap order is
        // not fixed, so page and city are checked with contains.
        assertTrue(e.query, e.query.startsWith("_method=GET&p-pv=1.0&p-apiv=1.0&p-rtType=json_orig_result"));
        assertTrue(e.query, e.query.contains("&page=2"));
        // The city is sent as its UTF-8 bytes, percent-encoded.
        assertTrue(e.query, e.query.contains("&city=%E4%B8%8A%E6%B5%B7"));

        // PUT and DELETE are sent as HTTP POST, with the intended verb in the _method parameter.
        request(api("/user/basicInfo", MethodEnum.PUT), null, null);
        assertEquals("POST", last().method);
        assertTrue(last().query, last().query.startsWith("_method=PUT&"));

        request(api("/address/5", MethodEnum.DELETE), null, null);
        assertEquals("POST", last().method);
        assertEquals("/address/5/", last().path);
        assertTrue(last().query, last().query.startsWith("_method=DELETE&"));
    }

    @Test
    public void postSendsJsonBody() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("phoneNumber", "13800000000");
        data.put("type", 1);
        request(api("/user/login", MethodEnum.POST), data, null);
        assertEquals("POST", last().method);
        // With POST the data map goes out as a JSON body, and size 2 shows that nothing else was
        // added.
        JSONObject body = JSON.parseObject(last().body);
        assertEquals("13800000000", body.getString("phoneNumber"));
        assertEquals(1, body.getIntValue("type"));
        assertEquals(2, body.size());
    }

    @Test
    public void cookieSetByServerIsSentBack() throws Exception {
        // The first reply sets a session cookie. Clearing replyCookie means the second request's
        // Cookie header can only come from the cookie the client stored.
        replyCookie = "SESSIONID=abc123; Path=/";
        request(api("/user/login", MethodEnum.POST), null, null);
        replyCookie = null;
        request(api("/user/info", MethodEnum.GET), null, null);
        String cookie = last().cookie;
        assertNotNull(cookie);
        assertTrue(cookie, cookie.contains("SESSIONID=abc123"));
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private URL url(String path) throws Exception {
        return new URL(baseUrl() + path);
    }

    @Test
    public void listenerRunsOnTheThreadOfTheGivenHandler() throws Exception {
        Thread[] finishedOn = new Thread[1];
        // The finish listener records the thread it runs on.
        NetworkCallback.FinishListener listener = (event, note) -> finishedOn[0] = Thread.currentThread();
        Future<Response> future = NetworkHelper.getHttpNetwork(context)
                .asyncRequest(new DefaultRequestImpl(url("/user/info")), listener, new Handler(Looper.getMainLooper()));
        // The future only shows the request has ended. idle then runs the callback posted to the
        // main looper, which here runs on the test thread, as assertSame checks.
        future.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Thread.currentThread(), finishedOn[0]);
    }

    /** The body's source fails after its first byte: nothing is sent and the request fails. */
    @Test
    public void bodyThatFailsWhileWrittenIsNotSent() throws Exception {
        DefaultRequestImpl post = new DefaultRequestImpl(url("/user/feedback"));
        post.setMethod("POST");
        post.setBodyHandler(new IBodyHandler() {
            // Counts calls, so the first call returns one byte and the second throws.
            int reads;
            public byte[] getBeforeBodyData() { return null; }
            public int readBodyData(byte[] buf) {
                if (reads++ > 0) throw new IllegalStateException("source closed");
                buf[0] = '{';
                return 1;
            }
            public byte[] getAfterBodyData() { return null; }
            // Never completes, so the writer keeps calling readBodyData until the second call
            // throws.
            public boolean isCompleted() { return false; }
        });
        Response response = NetworkHelper.getHttpNetwork(context).syncRequest(post);
        // The failure shows up as response code -1, and the server recorded no complete request.
        assertEquals(-1, response.getResponseCode());
        assertTrue(exchanges.isEmpty());
    }

    /** The server answers 200, sends part of the body and resets the connection. */
    @Test
    public void connectionResetWhileReadingTheBodyIsNoSuccess() throws Exception {
        // A raw ServerSocket, with backlog 1 on loopback, gives byte-level control over the reply.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    BufferedReader head = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads the request headers up to the blank line before replying; an early end
                    // throws and is swallowed below.
                    while (!head.readLine().isEmpty()) {
                    }
                    // Promises 100 body bytes but sends only the 12 in {"errCode":0.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"errCode\":0".getBytes());
                    s.getOutputStream().flush();
                    Thread.sleep(300);
                    // Linger on with timeout 0 makes the close at the end of the try send a TCP
                    // reset instead of a normal FIN, so the client sees the connection cut
                    // mid-body.
                    s.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            // Points the SDK at the raw server for this test only; setUp sets the base URL again
            // before the next test.
            ApiSDK.setDefaultBaseUrl(EnvModeEnum.ONLINE, "127.0.0.1:" + cut.getLocalPort());
            // asyncRequestByMish returns a future of ApiResponse, so no looper pumping is needed.
            // A cut body must give code -1 and must not count as API success.
            ApiResponse response = ApiProxy.build(context, api("/user/info", MethodEnum.GET), null)
                    .asyncRequestByMish().get(15, TimeUnit.SECONDS);
            assertEquals(-1, response.getResponseCode());
            assertFalse(response.isApiSuccess());
        }
    }

    /** A password longer than one RSA block (117 bytes with PKCS#1 padding) encrypts, and the backend's key reads it back. */
    @Test
    public void textLongerThanOneRsaBlockEncrypts() throws Exception {
        // 200 ASCII characters, so 200 bytes in UTF-8, which needs two 117-byte blocks.
        String text = "0123456789".repeat(20);
        String hex = EncryptHelper.instance(context).encrypt(text);
        // The path is relative to the working directory of the test run.
        try (FileInputStream pem = new FileInputStream("stubs/backend/private_key.pem")) {
            // The encrypted result is hex text, so it is turned back into bytes before the
            // matching private key decrypts it.
            byte[] plain = RSAEncryptUtil.decrypt(RSAEncryptUtil.loadPrivateKey(pem), HexUtil.hexStr2Bytes(hex));
            assertEquals(text, new String(plain, StandardCharsets.UTF_8));
        }
    }

    /** The device id lookup fails once (no phone-state permission); the next init fills the keys. */
    @Test
    public void xStateInitTriesAgainAfterAFailedLookup() throws Exception {
        // isInit is a private static flag. Resetting it through reflection makes init run again
        // even if an earlier test already ran it.
        Field isInit = XState.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        // Removing ua and clearing the preferences named by PhoneInfo.IMEI means the assertion can
        // pass only if the second init fills the keys.
        XState.removeKey("ua");
        context.getSharedPreferences(PhoneInfo.IMEI, Context.MODE_PRIVATE).edit().clear().commit();
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
        // Without the phone-state permission the first init's device lookup fails; granting it
        // before the second init lets that lookup succeed.
        phone.setReadPhoneStatePermission(false);
        XState.init(context);
        phone.setReadPhoneStatePermission(true);
        XState.init(context);
        assertNotNull(XState.getValue("ua"));
    }

    /** The loopj path (asyncRequestByAsyncHttpClient) reports a failed status and an empty answer. */
    @Test
    public void asyncHttpClientPathReportsFailure() throws Exception {
        // On the loopj path a 500 reply must be reported through onSystemError.
        replyStatus = 500;
        Callback callback = new Callback();
        ApiProxy.build(context, api("/user/info", MethodEnum.GET), null).addListener(callback).asyncRequestByAsyncHttpClient();
        assertEquals("systemError", await(callback).kind);
    }

    @Test
    public void asyncHttpClientPathReportsEmptyAnswer() throws Exception {
        // On this path an empty body with status 200 is still reported as success.
        replyBody = "";
        Callback callback = new Callback();
        ApiProxy.build(context, api("/user/info", MethodEnum.GET), null).addListener(callback).asyncRequestByAsyncHttpClient();
        assertEquals("success", await(callback).kind);
    }

    /** Runs a loopj call on a thread without a looper, so the synchronous client answers on it. */
    private static String syncCall(Consumer<AsyncHttpResponseHandler> call) throws InterruptedException {
        // A one-element array lets the worker thread set the outcome; join makes the write visible
        // here.
        String[] result = new String[1];
        Thread thread = new Thread(() -> call.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                result[0] = "success";
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                result[0] = "failure";
            }
        }));
        thread.start();
        // Waits at most 15 seconds; a null result means neither callback ran in time.
        thread.join(15000);
        return result[0];
    }

    @Test
    public void putJsonSendsUtf8() throws Exception {
        // The callback outcome is ignored; only the body the server decoded as UTF-8 is compared.
        syncCall(handler -> BaseHttpClient.putJson(context, null, baseUrl() + "/address/5", "{\"city\":\"上海\"}", handler));
        assertEquals("{\"city\":\"上海\"}", last().body);
    }

    @Test
    public void putLogLeavesOutCookieAndBody() throws Exception {
        Header[] headers = {new BasicHeader("Cookie", "SESSIONID=abc123")};
        // Logging is on for the call and switched off in finally, which leaves it off for later
        // tests.
        MsSdkLog.setPrintLog(true);
        try {
            syncCall(handler -> BaseHttpClient.putJson(context, headers, baseUrl() + "/user/password", "{\"password\":\"pw123456\"}", handler));
        } finally {
            MsSdkLog.setPrintLog(false);
        }
        // Every captured log line is checked for both the cookie value and the password text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("abc123") || item.msg.contains("pw123456"));
        }
    }

    @Test
    public void uploadOfMissingFileFailsWithoutSending() throws Exception {
        File missing = new File(context.getCacheDir(), "missing.jpg");
        // A file that does not exist must end in onFailure and never reach the server.
        assertEquals("failure", syncCall(handler -> BaseHttpClient.uploadFile(context, baseUrl() + "/file/upload", null, null, missing, handler)));
        assertTrue(exchanges.isEmpty());
    }

    private Request uploadRequest(File file) {
        // Uploads use their own base URL, pointed at the test server here.
        ApiSDK.setFileUploadBaseUrl(EnvModeEnum.ONLINE, "127.0.0.1:" + server.getAddress().getPort());
        // Builds protocol parameters for a POST upload with default upload properties, then the
        // request that carries the file.
        ProtocolParamBuilderImpl protocol = new ProtocolParamBuilderImpl(
                ApiConvert.inputDoToApiRequest(api("/file/upload", MethodEnum.POST), null), new UploadRequestProp());
        return new UploadNetThreePartRequestBuilderImpl(protocol, file).buildRequest();
    }

    private File photo() throws IOException {
        File file = new File(context.getCacheDir(), "photo.jpg");
        // Known text, so the test can find it in the uploaded body.
        Files.write(file.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadRequestCarriesTheFile() throws Exception {
        NetworkHelper.getHttpNetwork(context).syncRequest(uploadRequest(photo()));
        // Checks only that the file's bytes appear somewhere in the body, whatever framing
        // surrounds them.
        assertTrue(last().body, last().body.contains("photo-bytes"));
    }

    @Test
    public void failedUploadReachesTheListener() throws Exception {
        // A 500 reply must reach the upload listener's onError.
        replyStatus = 500;
        File file = photo();
        String[] kind = new String[1];
        UploadNetworkThreePartListenerAdapter adapter = new UploadNetworkThreePartListenerAdapter(new FileUploadListener() {
            @Override
            public void onSuccess(UploadResponse response, RespFileInfo fileInfo, Object reqContext) {
                kind[0] = "success";
            }

            @Override
            public void onError(UploadResponse response, Object reqContext) {
                kind[0] = "error";
            }
        });
        adapter.setRequest(uploadRequest(file));
        adapter.setFile(file);
        adapter.sendRequest();
        // Same polling as await: pump the main looper until the listener records a result or 15
        // seconds pass.
        long deadline = System.currentTimeMillis() + 15000;
        while (kind[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("error", kind[0]);
    }

    @Test
    public void antiAttackRedirectStartsItsScreen() {
        // The SDK keeps the context of its first init, which may be an earlier test's application.
        SDKConfig.getInstance().setGlobalContext(context);
        // A 412 reply with a Location header is the case handled here.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put("Location", Collections.singletonList("dravilia://verify"));
        // handleDegradeStrategy must return 190208 and start an activity whose data URI is the
        // Location value.
        assertEquals(190208, ResponseHelper.handleDegradeStrategy(412, headers, api("/user/info", MethodEnum.GET)));
        // Robolectric records started activities on the application instead of launching them, so
        // the test reads the next one back.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("dravilia://verify", started.getDataString());
    }

    /** ApiTaskFuture over a request task that waits behind a busy one on a single thread. */
    @Test
    public void taskFutureAnswersWhileItsTaskIsQueued() throws Exception {
        // A single worker thread: the first task blocks it, so the next task stays queued.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // Each query on the future runs on a separate thread under a 5-second bound, so a blocking
        // get cannot hang the test thread.
        ExecutorService caller = Executors.newSingleThreadExecutor();
        CountDownLatch busy = new CountDownLatch(1);
        AtomicBoolean ran = new AtomicBoolean();
        try {
            pool.submit(() -> {
                busy.await();
                return null;
            });
            // The wrapped future belongs to the queued task, whose only effect is to set ran.
            ApiTaskFuture task = new ApiTaskFuture(pool.submit(() -> {
                ran.set(true);
                return (Future<Response>) null;
            }), null);
            // A task still in the queue is not done.
            assertFalse(caller.submit(task::isDone).get(5, TimeUnit.SECONDS));
            try {
                // get with 100 ms must time out instead of blocking; the TimeoutException reaches
                // the test as the cause of the ExecutionException.
                caller.submit(() -> task.get(100, TimeUnit.MILLISECONDS)).get(5, TimeUnit.SECONDS);
                throw new AssertionError("no timeout");
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof TimeoutException);
            }
            // cancel(false) succeeds because the task has not started.
            assertTrue(caller.submit(() -> task.cancel(false)).get(5, TimeUnit.SECONDS));
            // Releasing the busy task and draining the pool then shows that the cancelled task
            // never ran.
            busy.countDown();
            pool.shutdown();
            pool.awaitTermination(5, TimeUnit.SECONDS);
            assertFalse(ran.get());
        } finally {
            // Counting down again is harmless, and frees the pool thread if an assertion failed
            // before the first countDown.
            busy.countDown();
            caller.shutdownNow();
            pool.shutdownNow();
        }
    }
}
