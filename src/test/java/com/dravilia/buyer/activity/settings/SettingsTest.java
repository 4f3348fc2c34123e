package com.dravilia.buyer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilia.buyer.BuildConfig;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.common.WebViewActivity;
import com.dravilia.buyer.util.H5Utils;
import com.dravilia.buyer.widget.CustomFlavorTextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Taste preferences, feedback, about and the web page screen. */
public class SettingsTest extends MenuTestCase {

    /** A taste item shows checked in white text. */
    private static boolean checked(Activity screen, String item) {
        return showing(screen, item).getCurrentTextColor() == screen.getColor(R.color.uf_white);
    }

    private static void tap(Activity screen, String item) {
        View view = showing(screen, item);
        while (!(view instanceof CustomFlavorTextView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps change the choices; saving stores them on the server, and they show checked next time. */
    @Test
    public void tasteChoicesAreSavedAndShowCheckedNextTime() {
        logIn();
        FlavorActivity screen = fromMenu(R.id.lay_flavor, FlavorActivity.class);
        loaded();
        assertFalse(checked(screen, "川菜"));
        tap(screen, "川菜");
        tap(screen, "花生");
        assertTrue(checked(screen, "川菜"));
        screen.findViewById(R.id.actionbar_right_text_btn).performClick();
        runUntil("the save", screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        FlavorActivity again = Robolectric.buildActivity(FlavorActivity.class).setup().get();
        loaded();
        assertTrue(checked(again, "川菜") && checked(again, "花生"));
        assertFalse(checked(again, "家常菜"));
        tap(again, "川菜");
        assertFalse(checked(again, "川菜"));
    }

    /** Pagers filled again (a second answer): a tap checks the item shown now. */
    @Test
    public void tastePagersFilledAgainCheckTheTappedItem() {
        logIn();
        FlavorActivity screen = Robolectric.buildActivity(FlavorActivity.class).setup().get();
        loaded();
        screen.setData();
        tap(screen, "川菜");
        assertTrue(checked(screen, "川菜"));
    }

    /** The remaining count follows the text; a sent text is stored on the server and the dialog closes the screen. */
    @Test
    public void feedbackIsSentAndTheDialogClosesTheScreen() {
        logIn();
        UserSuggestionActivity screen = fromMenu(R.id.lay_suggestion, UserSuggestionActivity.class);
        TextView remaining = screen.findViewById(R.id.ui_tv_aafm_remaining);
        assertEquals("100", remaining.getText().toString());
        ((EditText) screen.findViewById(R.id.ui_et_edittext)).setText("送餐很快");
        assertEquals("96", remaining.getText().toString());
        screen.findViewById(R.id.btn_submit).performClick();
        runUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.SubmitAdvise_dialog), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(List.of("送餐很快"), server.feedback());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /** An empty text warns without a call; a longer text is cut at the limit. */
    @Test
    public void feedbackMayNotBeEmptyAndIsCutAtTheLimit() {
        UserSuggestionActivity screen = Robolectric.buildActivity(UserSuggestionActivity.class).setup().get();
        screen.findViewById(R.id.btn_submit).performClick();
        idle(20);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());
        EditText text = screen.findViewById(R.id.ui_et_edittext);
        text.setText("好".repeat(103));
        assertEquals(100, text.length());
        assertEquals("0", ((TextView) screen.findViewById(R.id.ui_tv_aafm_remaining)).getText().toString());
    }

    /** The version line; the intro opens the web page screen, titled by its page, which back closes; the call button asks, then dials. */
    @Test
    public void aboutShowsTheVersionOpensTheIntroAndDials() {
        logIn();
        AboutUFActivity screen = fromMenu(R.id.lay_about_uf, AboutUFActivity.class);
        assertEquals(screen.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME,
                ((TextView) screen.findViewById(R.id.version)).getText().toString());
        screen.findViewById(R.id.ui_rl_about_ufan).performClick();
        WebViewActivity intro = next(WebViewActivity.class);
        WebView web = intro.findViewById(R.id.web_view);
        assertEquals(H5Utils.getIntroUrl(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "介绍");
        assertTrue(texts(intro).contains("介绍"));
        intro.findViewById(R.id.actionbar_btn_back).performClick();
        assertTrue(intro.isFinishing());
        screen.findViewById(R.id.ui_tv_abu_call).performClick();
        confirmDial(screen.getString(R.string.activity_bout_ufan_call_number));
    }
}
