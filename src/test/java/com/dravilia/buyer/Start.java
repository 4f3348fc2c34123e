package com.dravilia.buyer;

import android.app.Activity;
import android.content.Intent;

import com.dravilia.buyer.activity.SplashActivity;
import com.dravilia.buyer.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the replacement backend and the app as its host starts it, the launcher
 * intent into SplashActivity, the looper run until the next screen shows; prints each screen.
 * Not part of the test run (surefire excludes it); run it with -Dtest=Start.
 */
public class Start extends AppTestCase {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        print(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        print(next(WelcomeActivity.class));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
