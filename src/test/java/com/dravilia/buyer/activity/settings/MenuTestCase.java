package com.dravilia.buyer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dravilia.buyer.AppTestCase;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.widget.ZListView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The side menu's jobs: Main up (after logIn()), an item of its drawer tapped, and what the lists and dialogs need. */
public abstract class MenuTestCase extends AppTestCase {

    /** Brings Main up, opens its drawer, taps the item and returns the screen it opens. */
    protected static <T extends Activity> T fromMenu(int item, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_out_ui).performClick();
        main.findViewById(item).performClick();
        return next(screen);
    }

    /** Waits until the screen's loading dialog has gone, i.e. its answer has come. */
    protected static void loaded() {
        runUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Rows of a ZListView, without its header and footer. */
    protected static int rows(ZListView list) {
        return list.getCount() - 2;
    }

    /** Pulls the list down from its top and lets go. */
    protected static void pullDown(ZListView list) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
        }
    }

    /** Scrolls to the end of the list and taps its footer. */
    protected static void loadMore(ZListView list) {
        list.setSelection(list.getCount() - 2);
        runUntil("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
    }

    /** Taps a button of the latest alert dialog. */
    protected static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the latest alert dialog can't be cancelled, then confirms it: the dialer opens with the number. */
    protected static void confirmDial(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }
}
