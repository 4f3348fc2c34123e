package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.api.UiCallListener;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.net.task.ThreadPoolExecutorFactory;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The app as its host runs it: UFanBuyerApp from the manifest, the replacement backend in process
 * (the ONLINE base URL pointed at it), and a location fix inside the seeded district.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The user in the backend's seed data. */
    protected static final String USER_PHONE = "13800000000", USER_PASSWORD = "123456";

    protected Backend server;

    @Before
    public void startBackend() throws Exception {
        // AccountService keeps the first context that it gets in a static field, which would outlive this test's application.
        Field shared = AccountService.class.getDeclaredField("accountService");
        shared.setAccessible(true);
        shared.set(null, null);
        server = Backend.start(0);
        ApiSDK.setDefaultBaseUrl(EnvModeEnum.ONLINE, "127.0.0.1:" + server.port());
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("东城区");
        fix.setCityCode("131");
        LocationClient.setMockLocation(fix);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Logs the seeded user in as LoginActivity does (AccountService.login), so that the cookie session and the stored profile are there. */
    protected void logIn() {
        boolean[] done = new boolean[1];
        AccountService.getAccountService(RuntimeEnvironment.getApplication()).login(RuntimeEnvironment.getApplication(),
                USER_PHONE, USER_PASSWORD, new UiCallListener() {
                    @Override
                    public void onSuccess(Object reqContext) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        throw new AssertionError("login failed: " + errorCode);
                    }
                });
        runUntil("login", () -> done[0]);
    }

    /** Calls the backend as the app does (an ApiClient method) and returns what the callback is handed: the data, or else the response; a failed call fails the test. */
    protected static Object call(Consumer<ApiUICallback> request) {
        Object[] answer = new Object[2];
        request.accept(new ApiUICallback() {
            @Override
            public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
                answer[0] = outDo != null ? outDo : response;
                answer[1] = true;
            }

            @Override
            public void onFailed(ApiResponse response, Object reqContext) {
                throw new AssertionError(response.getRtMsg());
            }
        });
        runUntil("the answer", () -> answer[1] != null);
        return answer[0];
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    protected static void runUntil(String what, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the looper for the given number of 100 ms steps. */
    protected static void idle(int steps) {
        int[] step = {0};
        runUntil("time", () -> ++step[0] > steps);
    }

    /** Runs the looper until no request is in flight, and handling the answers sends no new one. */
    protected static void settle() {
        ThreadPoolExecutor pool = ThreadPoolExecutorFactory.getDefaultThreadPoolExecutor();
        long handed;
        do {
            // A request handed to the pool adds a worker or a task at once, though it may not have reached a worker yet.
            handed = pool.getPoolSize() + pool.getTaskCount();
            idle(1);
            runUntil("answers", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getPoolSize() + pool.getTaskCount() != handed);
    }

    /** Types into a text field of the screen (a TextView or a ClearableEditText). */
    protected static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        if (field instanceof ClearableEditText) {
            ((ClearableEditText) field).setText(text);
        } else {
            ((TextView) field).setText(text);
        }
    }

    /** The visible text view of the screen that shows the given text, or null. */
    protected static TextView showing(Activity screen, String text) {
        return showing(screen.getWindow().getDecorView(), text);
    }

    private static TextView showing(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the app to start the given screen, then brings it up as the system would. */
    protected static <T extends Activity> T next(Class<T> screen) {
        Intent[] started = new Intent[1];
        runUntil(screen.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** What the screen shows: the text (or else the hint) of each visible text view, in order. */
    protected static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("(" + text.getHint() + ")");
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
