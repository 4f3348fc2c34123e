/*
 * Drives the coupon screens against the in-process server as the logged-in user. The tests cover
 * the coupon list and its pages, the expired-coupon header in the list adapter, and redeeming
 * codes on DiscountCodeActivity. Each test waits on something it can see, such as a dialog
 * closing, a toast count or a row count, because the server answers on its own threads. Coupons
 * are added straight on the server, which skips the redeem rules, to get enough of them for a
 * second page.
 */
package com.dravilia.buyer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.adapter.CouponListAdapter;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.model.SettingsModel.Coupon;
import com.dravilia.buyer.widget.ZListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class CouponsTest extends MenuTestCase {

    /**
     * Fills the code box and taps the redeem button, the same way a user would.
     */
    private static void redeem(DiscountCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.ui_et_input_discount_code)).setText(code);
        screen.findViewById(R.id.ui_btn).performClick();
    }

    /** Ten more coupons for the user, enough for a second page. */
    private void giveTenCoupons() {
        for (int i = 0; i < 10; i++) {
            // The server hands out these coupons without the redeem check, so the same code can be
            // given ten times to one user.
            server.giveCoupon(USER_PHONE, "WELCOME10");
        }
    }

    /** The list; redeeming a valid code adds the coupon and the list reloads. */
    @Test
    public void redeemingACodeAddsTheCoupon() {
        logIn();
        CouponsActivity coupons = fromMenu(R.id.lay_coupon, CouponsActivity.class);
        loaded();
        // The titles of a valid coupon and an expired one both show, with the expired-section
        // header between them.
        assertTrue(texts(coupons).containsAll(java.util.List.of("新人红包", "以下优惠券已失效", "春季红包", "已失效")));
        coupons.findViewById(R.id.actionbar_right_text_btn).performClick();
        // Only peeks at the request, without taking it, so its request code is still there to
        // match when the redeem screen's result is handed back.
        ShadowActivity.IntentForResult request = shadowOf(coupons).peekNextStartedActivityForResult();
        DiscountCodeActivity discount = next(DiscountCodeActivity.class);
        redeem(discount, "LUNCH5");
        runUntil("the redeemed code", discount::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(discount).getResultCode());
        // Robolectric does not pass results between activities built this way, so the redeem
        // screen's result intent is delivered to the list by hand. That makes the list reload.
        shadowOf(coupons).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(discount).getResultIntent());
        runUntil("the reloaded list", () -> texts(coupons).contains("午餐立减"));
    }

    /** An expired coupon after one whose status the server left out starts the expired header. */
    @Test
    public void anExpiredCouponAfterOneWithoutStatus() {
        List<Coupon> list = new ArrayList<>();
        // A null status comes first and expired (4) second, so the header has to come from the
        // second row's own status, with no earlier status to compare.
        for (Integer status : new Integer[]{null, 4}) {
            Coupon coupon = new Coupon();
            coupon.status = status;
            coupon.denomination = coupon.useCondition = 1000;
            list.add(coupon);
        }
        // Builds row 1, the second coupon, with no recycled view and no parent.
        View row = new CouponListAdapter(RuntimeEnvironment.getApplication(), list).getView(1, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ui_ll_top).getVisibility());
    }

    /** An empty code warns without a call; an unknown or already redeemed code shows the server's message. */
    @Test
    public void badCodesShowWhy() {
        logIn();
        DiscountCodeActivity screen = Robolectric.buildActivity(DiscountCodeActivity.class).setup().get();
        redeem(screen, "");
        // The empty-code warning needs no server call, so letting the looper run is enough; there
        // is no answer to wait for.
        idle(20);
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        // A count of exactly one proves the warning came from a single toast and that no request
        // was sent.
        assertEquals(1, ShadowToast.shownToastCount());
        redeem(screen, "NOSUCHCODE");
        // Each server answer is detected by the toast count going up, not by its text, because an
        // earlier toast stays the latest until the new one shows.
        runUntil("the answer", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("兑换码不存在", ShadowToast.getTextOfLatestToast());
        // The expected message shows that the user already holds a coupon from this code, so the
        // server refuses a second one.
        redeem(screen, "WELCOME10");
        runUntil("the answer", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("您已兑换过该兑换码", ShadowToast.getTextOfLatestToast());
        // After failed redeems the screen stays open.
        assertFalse(screen.isFinishing());
    }

    /** A page that failed to load (the server was down) is asked for again on the next pull. */
    @Test
    public void aFailedPageLoadsOnTheNextPull() throws Exception {
        logIn();
        giveTenCoupons();
        ZListView list = Robolectric.buildActivity(CouponsActivity.class).setup().get().findViewById(R.id.ui_lv);
        loaded();
        // The port is kept so that the restarted server listens at the same address the app calls.
        int port = server.port();
        server.stop();
        loadMore(list);
        // Lets the failed request finish while the server is down, so that page 2 ends up failed
        // and not still pending.
        settle();
        // The new server starts from its seed with no sessions and no added coupons. The user has
        // to log in again and get the ten coupons again to reach 12.
        server = Backend.start(port);
        logIn();
        giveTenCoupons();
        loadMore(list);
        // Rows reach 12 only if page 2 is requested again and not skipped after the failure.
        runUntil("page 2", () -> rows(list) == 12);
    }

    /** More than a page loads page by page until the total; a user with none sees the empty view. */
    @Test
    public void pagesAndTheEmptyView() {
        logIn();
        giveTenCoupons();
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        ZListView list = coupons.findViewById(R.id.ui_lv);
        loaded();
        // The first page shows 10 of the 12 coupons; page 2 adds the other 2.
        assertEquals(10, rows(list));
        loadMore(list);
        runUntil("page 2", () -> rows(list) == 12);
        loadMore(list);
        // Once all 12 have loaded, a further pull shows the no-more toast and makes no request.
        assertEquals("没有更多", ShadowToast.getTextOfLatestToast());

        // This number is new to the server, so it registers a user who has no coupons.
        String phone = "13900000001";
        ApiResponse sent = (ApiResponse) call(cb -> ApiClient.sendUserPhoneAuthForReg(RuntimeEnvironment.getApplication(), phone, cb));
        // The SMS request answers with an auth token inside JSON in the response bytes. The code
        // itself is read from the server.
        String token = JSON.parseObject(new String(sent.getBytedata())).getString("authToken");
        // Registering opens a session for the new user, so the next screen loads that user's
        // coupons.
        call(cb -> ApiClient.register(RuntimeEnvironment.getApplication(), phone, USER_PASSWORD, token, server.lastCode(phone), cb));
        CouponsActivity none = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        loaded();
        assertEquals(View.GONE, none.findViewById(R.id.ui_lv).getVisibility());
        // With no coupons, the list is hidden and the empty layout shows in its place.
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_ac_linearL).getVisibility());
    }
}
