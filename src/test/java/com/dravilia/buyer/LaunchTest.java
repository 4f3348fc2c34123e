package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.SplashActivity;
import com.dravilia.buyer.activity.WelcomeActivity;
import com.dravilia.buyer.app.UFanBuyerApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestCase {

    /** First start: the launcher intent opens the splash, and with no stored login Welcome follows. */
    @Test
    public void firstStartGoesFromSplashToWelcome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UFanBuyerApp);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        next(WelcomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** With a stored login, the splash logs in again by itself and opens Main. */
    @Test
    public void storedLoginGoesToMain() {
        logIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity.class);
    }
}
