package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravilia.buyer.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen after login, and what the ordering tests do on it. */
public abstract class MainTestCase extends AppTestCase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Logs in and brings Main up as the app does after login, until its district can be ordered from. */
    protected ActivityController<MainActivity> mainScreen() {
        logIn();
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        runUntil("the district", () -> texts(main.get()).contains("点击送餐"));
        return main;
    }

    /**
     * Brings the screen up as the system would; it is taken down after the test, which stops Main's polls.
     * Main's order poll runs on while Main is paused, but sends nothing.
     */
    protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** runUntil for what waits on the app's polls, which run every 10 s of real time. */
    protected static void poll(String what, BooleanSupplier done) {
        runUntil(what, () -> {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return done.getAsBoolean();
        });
    }

    /** Taps the visible view showing the text (or its clickable parent). */
    protected static void tap(Activity screen, String text) {
        View view = showing(screen, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The screen the app started last, checked against the expected one. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
