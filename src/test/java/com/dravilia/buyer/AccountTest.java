/*
 * Drives the account screens end to end under Robolectric against the test server from
 * AppTestCase. Each test builds a screen, types into its fields and clicks its buttons by view id,
 * then checks the latest toast, the next started activity and what AccountService has stored. The
 * small static helpers fetch the account service for the test application, click a view on a given
 * screen and read the latest toast text. Steps that wait on the server or a timer go through
 * settle, runUntil or next before the assertions, so an assertion moved above them would see the
 * screen before the answer arrived.
 */
package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dravilia.buyer.activity.LoginActivity;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.RegisterActivity;
import com.dravilia.buyer.activity.SplashActivity;
import com.dravilia.buyer.activity.WelcomeActivity;
import com.dravilia.buyer.activity.account.FindPasswordActivity;
import com.dravilia.buyer.activity.account.ModifyPasswordActivity;
import com.dravilia.buyer.activity.account.SetPasswordActivity;
import com.dravilia.buyer.activity.common.WebViewActivity;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ApkDownloadTask;
import com.dravilia.buyer.util.AppFileSaveUtils;
import com.dravilia.buyer.util.H5Utils;
import com.dravilia.buyer.widget.ClearableEditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: the upgrade offer, a failed auto-login, welcome, login, register, find and change password. */
public class AccountTest extends AppTestCase {

    /**
     * Fetched again at each assertion, so the phone and password are read as stored at that
     * moment, after the screen under test has written them.
     */
    private static AccountService account() {
        return AccountService.getAccountService(RuntimeEnvironment.getApplication());
    }

    /**
     * The view is looked up on the given screen when the click happens, so the id must exist in
     * that screen's layout; a missing id gives a null view and a NullPointerException instead of
     * an assertion failure.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The shadow keeps only the latest toast, so each check must come after the step that shows
     * the expected text and before any later step shows another.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** "升级" downloads the offered file to the end; it is no APK signed like the app, so the code deletes it and starts no installer. */
    @Test
    public void upgradeOfferDownloadsTheFile() {
        // Version 99.0 is above the app's own, so SplashActivity shows the upgrade offer with this
        // message instead of moving on.
        server.offerUpgrade(1, "99.0", "新版本上线");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The offer comes from a server answer, so it exists only after settle has let that work
        // finish.
        settle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("新版本上线", shadowOf(offer).getMessage().toString());
        // The positive button starts the download; idling the main looper lets the progress dialog
        // be created before it is fetched as the latest dialog.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download runs off the main thread, so runUntil polls until its dialog closes; by
        // then the progress must have reached 100.
        runUntil("download", () -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        // Deleted from savePath under the apk_name file name, no activity started and the splash
        // still open: together these show the rejected-file path.
        assertFalse(new File(AppFileSaveUtils.savePath(), splash.getString(R.string.apk_name)).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /** A download that fails (the server gone) closes the progress dialog and asks whether to give up or go on. */
    @Test
    public void aFailedDownloadClosesItsDialogAndAsks() {
        server.offerUpgrade(1, "99.0", "新版本上线");
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Stopping the server before the click makes the download's connection fail.
        server.stop();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The question comes from the failed download, so it is polled for; String.valueOf also
        // copes with a dialog whose title is still null.
        runUntil("the question", () -> "确定要放弃升级新版？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Every shown dialog is checked, not only the latest, since the question dialog is now the
        // latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    /** A cache file already whole, whose range the server answers with the whole file (200): the file replaces its bytes. */
    @Test
    public void aWholeFileAnsweredAgainReplacesTheCacheFile() throws Exception {
        server.offerUpgrade(1, "99.0", "新版本上线");
        // The same URL the task will request, built on the test server's port.
        String url = "http://127.0.0.1:" + server.port() + "/download/buyer.apk";
        byte[] whole;
        // The whole file is read and written to the cache path first, so the task starts with a
        // complete file and asks for the range after it.
        try (InputStream in = new URL(url).openStream()) {
            whole = in.readAllBytes();
        }
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "buyer.apk");
        Files.write(cache.toPath(), whole);
        // Built directly on a bare Activity, so no upgrade dialog is involved; the task writes to
        // the cache file's path.
        ApkDownloadTask task = new ApkDownloadTask(Robolectric.buildActivity(Activity.class).setup().get(), url, cache.getPath(), false, null);
        task.execute();
        assertTrue(task.get()); // the download's end, before its progress (and the install check) is handled
        // Equal length shows the 200 answer overwrote the cache file; appending the body to the
        // bytes already there would leave it twice as long.
        assertEquals(whole.length, cache.length());
    }

    @Test
    public void upgradeDeclinedGoesOnToWelcome() {
        server.offerUpgrade(1, "99.0", "新版本上线");
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        // Declining with the negative button must let the splash go on as it would without an
        // upgrade.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(WelcomeActivity.class);
    }

    @Test
    public void failedAutoLoginToastsAndOpensWelcome() {
        // A stored profile whose password the server refuses makes the splash try to log in on its
        // own and fail; the toast is checked once the failure has led to WelcomeActivity.
        account().createUserProfile(10001, USER_PHONE, "654321");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(WelcomeActivity.class);
        assertEquals("登录失败", toast());
    }

    @Test
    public void loginJob() {
        click(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), R.id.btn_to_login);
        // next returns the screen the previous click started, so each step works on the screen
        // actually opened.
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.ui_et_al_phone_number, USER_PHONE);
        type(login, R.id.ui_et_al_pwd, USER_PASSWORD);
        click(login, R.id.btn_login);
        next(MainActivity.class);
        assertEquals("登录成功", toast());
        // A successful login stores both the phone and the password in the account service.
        assertEquals(USER_PHONE, account().getUserPhonenum());
        assertEquals(USER_PASSWORD, account().getUserPassword());

        // A freshly built login screen fills both fields from the stored account, so the typed
        // values come back on the next visit.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(USER_PHONE, ((ClearableEditText) again.findViewById(R.id.ui_et_al_phone_number)).getText());
        assertEquals(USER_PASSWORD, ((ClearableEditText) again.findViewById(R.id.ui_et_al_pwd)).getText());
    }

    @Test
    public void loginWarningsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A five-digit number is refused on the device with the phone warning, before any request.
        type(login, R.id.ui_et_al_phone_number, "12345");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.write_right_phonenumber), toast());
        type(login, R.id.ui_et_al_phone_number, USER_PHONE);
        click(login, R.id.btn_login);
        // With a valid phone but no password, the hint comes as a toast and no wait dialog exists,
        // which shows that no request was sent.
        assertEquals(login.getString(R.string.activity_login_pwd_hint), toast());
        assertNull(ShadowDialog.getLatestDialog());

        // 654321 is refused by the server for this user: the error toast appears after settle, no
        // screen opens and no password is stored.
        type(login, R.id.ui_et_al_pwd, "654321");
        click(login, R.id.btn_login);
        settle();
        assertEquals("手机号或密码错误", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(account().getUserPassword());
    }

    /** A second wait dialog with a new text replaces the shown one; hiding leaves none on screen. */
    @Test
    public void refreshedWaitDialogHidesWithTheFirst() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second call replaces the first dialog; checking every shown dialog makes sure
        // neither stays up after a single hide.
        login.showLoadingDialog(true);
        login.showLoadingDialog(true);
        login.hideLoadingDialog();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void registerJob() {
        click(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), R.id.btn_to_register);
        RegisterActivity register = next(RegisterActivity.class);
        // A number not yet registered on the test server, so registering it can succeed.
        String phone = "13900000001";
        type(register, R.id.ui_et_ar_phone_number, phone);
        type(register, R.id.ui_et_ar_pwd, "abcdef");
        Button send = register.findViewById(R.id.ui_btn_ar_resend);
        // Sending starts a server request and a countdown; while the text ends with 秒 the button
        // must not be clickable, which blocks a second request.
        send.performClick();
        settle();
        runUntil("countdown", () -> send.getText().toString().endsWith("秒"));
        assertFalse(send.isClickable());

        String code = server.lastCode(phone);
        // The wrong code always differs from the issued one: 111111 when the server issued 000000,
        // otherwise 000000.
        type(register, R.id.ui_et_input_verify_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.ui_btn_reg);
        settle();
        assertEquals("验证码错误", toast());

        // The right code on the same screen then completes registration without asking for a new
        // code.
        type(register, R.id.ui_et_input_verify_code, code);
        click(register, R.id.ui_btn_reg);
        next(MainActivity.class);
        assertEquals("注册成功", toast());
        assertEquals(phone, account().getUserPhonenum());
    }

    /** A bad number resets the code button, also when tapped again at once; register without a code, and a wrong code on finding the password, are refused. */
    @Test
    public void codeWarnings() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.ui_et_ar_phone_number, "12345");
        click(register, R.id.ui_btn_ar_resend);
        assertEquals(register.getString(R.string.write_right_phonenumber), toast());
        // The bad number is refused before a countdown starts, so the button stays clickable.
        assertTrue(register.findViewById(R.id.ui_btn_ar_resend).isClickable());
        // A second tap before the next countdown second must leave it clickable as well.
        click(register, R.id.ui_btn_ar_resend); // again, before the countdown's next second
        assertTrue(register.findViewById(R.id.ui_btn_ar_resend).isClickable());
        type(register, R.id.ui_et_ar_phone_number, USER_PHONE);
        type(register, R.id.ui_et_ar_pwd, "abcdef");
        // Phone and password are valid but no code was ever requested, so registering is refused
        // on the device.
        click(register, R.id.ui_btn_reg);
        assertEquals("请获取验证码", toast());

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.ui_et_ar_phone_number, USER_PHONE);
        click(find, R.id.ui_btn_ar_resend);
        settle();
        // The same choice of a wrong code; FindPasswordActivity must refuse it and open no further
        // screen.
        type(find, R.id.ui_et_input_verify_code, server.lastCode(USER_PHONE).equals("000000") ? "111111" : "000000");
        click(find, R.id.ui_btn_next_step);
        settle();
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensThePage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The link starts WebViewActivity with the terms URL under the intent_putExtra_key extra;
        // the shadow only records the intent, the page is not opened.
        click(register, R.id.ui_tv_ar_service_terms);
        Intent started = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(H5Utils.getServiceTermsUrl(), started.getStringExtra("intent_putExtra_key"));
    }

    @Test
    public void findPasswordJob() {
        // Reached from the login screen's forgotten-password link, as a user would.
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_forget_password);
        FindPasswordActivity find = next(FindPasswordActivity.class);
        type(find, R.id.ui_et_ar_phone_number, USER_PHONE);
        click(find, R.id.ui_btn_ar_resend);
        settle();
        type(find, R.id.ui_et_input_verify_code, server.lastCode(USER_PHONE));
        click(find, R.id.ui_btn_next_step);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        assertEquals("验证已成功", toast());
        // The same new password in both fields; confirming goes back to LoginActivity.
        type(set, R.id.ui_et_asp_pwd, "abcdef");
        type(set, R.id.ui_et_asp_pwd_repeat, "abcdef");
        click(set, R.id.ui_btn_confirm);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("修改密码成功", toast());

        type(login, R.id.ui_et_al_phone_number, USER_PHONE);
        // The old password must now fail and the new one succeed, which shows the server itself
        // changed it.
        type(login, R.id.ui_et_al_pwd, USER_PASSWORD);
        click(login, R.id.btn_login);
        settle();
        assertEquals("手机号或密码错误", toast());
        type(login, R.id.ui_et_al_pwd, "abcdef");
        click(login, R.id.btn_login);
        next(MainActivity.class);
    }

    @Test
    public void changePasswordJob() {
        // logIn stores an account, so MainActivity opens for a user and its settings entry leads
        // to the change-password screen.
        logIn();
        click(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.lay_settings);
        ModifyPasswordActivity modify = next(ModifyPasswordActivity.class);
        // 654321 is not the current password: the server refuses it and the screen stays open for
        // another try.
        type(modify, R.id.ui_et_mp_currenpassword, "654321");
        type(modify, R.id.ui_et_mp_newpassword, "abcdef");
        type(modify, R.id.ui_et_mp_confirmpassword, "abcdef");
        click(modify, R.id.ui_btn_confirm);
        settle();
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());

        // Only the current-password field is retyped; the new and confirmation fields still hold
        // abcdef.
        type(modify, R.id.ui_et_mp_currenpassword, USER_PASSWORD);
        click(modify, R.id.ui_btn_confirm);
        settle();
        assertEquals("修改密码成功", toast());
        assertTrue(modify.isFinishing());
        // On success the screen closes and the stored password becomes the new one.
        assertEquals("abcdef", account().getUserPassword());
    }
}
