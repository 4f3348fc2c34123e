/*
 * Walks orders through the main screen against the in-process backend: recommendations and the
 * flavor loop, a one-item recommendation, unpaid, timed-out and paid orders, and the evaluation
 * with and without a complaint. PayGateway's static answerer decides what payment returns, and
 * unpaid clears it after each test. Tests reach the order view through recommend, or build a
 * delivered order through the API with deliveredOrder and then open Main, which starts the
 * evaluation. The backend's advanceOrder moves an order one step, while evaluation and
 * underwayOrderId read back what the app sent; rate taps a star at its pixel position on the
 * slider.
 */
package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.order.EvaluationActivity;
import com.dravilia.buyer.activity.order.OrderProcessActivity;
import com.dravilia.buyer.activity.settings.FlavorCustomizedActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.model.ComboRecommendInfo;
import com.dravilia.buyer.model.OrderModel.OrderInfo;
import com.dravilia.buyer.model.OrderModel.UpdateOrderInfo;
import com.dravilia.buyer.view.OrderView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import paysdk.PayGateway;

public class OrderTest extends MainTestCase {

    @After
    public void unpaid() {
        // The answerer is static, so clearing it keeps one test's payment answer from reaching the
        // next test.
        PayGateway.setAnswerer(null);
    }

    /**
     * Confirm shows the first recommendation, change the next; not-my-taste opens the flavor screen, whose save
     * recommends again; close asks and hides.
     */
    @Test
    public void recommendations() {
        // recommend opens the order bar and confirms, and the first recommendation's chef must be
        // shown.
        MainActivity main = recommend(mainScreen().get());
        assertTrue(texts(main).contains("李师傅"));
        main.findViewById(R.id.btn_change_order).performClick();
        assertTrue(texts(main).contains("陈师傅"));
        // Three changes from the first recommendation return to it, so the changes cycle through
        // three recommendations.
        main.findViewById(R.id.btn_change_order).performClick();
        main.findViewById(R.id.btn_change_order).performClick();
        assertTrue(texts(main).contains("李师傅"));

        tap(main, "不合口味？");
        // The intent is peeked, not taken, because next takes it off the queue and receiveResult
        // below needs the exact intent Main started for a result.
        Intent flavorIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        FlavorCustomizedActivity flavor = next(FlavorCustomizedActivity.class);
        runUntil("the flavors", () -> texts(flavor).contains("重新推荐"));
        tap(flavor, "粤菜");
        tap(flavor, "重新推荐");
        runUntil("saved", flavor::isFinishing);
        // Robolectric hands no result back on its own, so once the flavor screen has finished, its
        // result code and data are delivered to Main here; the chef for the new taste must then
        // appear.
        shadowOf(main).receiveResult(flavorIntent, shadowOf(flavor).getResultCode(), shadowOf(flavor).getResultIntent());
        runUntil("the recommendation to that taste", () -> texts(main).contains("周阿姨"));

        // Closing asks for confirmation; after the positive answer, the view hides and the order
        // bar text returns.
        main.findViewById(R.id.ui_ib_colse).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消后将不会再次推荐，是否继续", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the view hidden", () -> !main.findViewById(R.id.lay_order_pop).isShown());
        assertTrue(texts(main).contains("点击送餐"));
    }

    /** Changing to a recommendation of one item clears the item line of the one before. */
    @Test
    @SuppressWarnings("unchecked")
    public void aOneItemRecommendationClearsTheItemLine() {
        MainActivity main = recommend(mainScreen().get());
        List<ComboRecommendInfo> offers = (List<ComboRecommendInfo>) call(cb -> ApiClient.getRecommend(main, 101, 1, cb));
        // The second offer is cut to its first item, and the list is fed straight into the view,
        // so the next change shows that one-item offer.
        offers.get(1).goodsAndCount = offers.get(1).goodsAndCount.subList(0, 1);
        ((OrderView) main.findViewById(R.id.lay_order_pop)).initData(offers, 101, 20, "单人套餐");
        TextView items = main.findViewById(R.id.tv_combo_content);
        // The first offer's item line is filled; after the change to the one-item offer it must be
        // empty instead of keeping the old text.
        assertFalse(items.getText().toString().isEmpty());
        main.findViewById(R.id.btn_change_order).performClick();
        assertEquals("", items.getText().toString());
    }

    /**
     * Ordering makes the order and hands its pay info to payment, which answers unpaid: the view waits with its
     * countdown; cancelling asks, cancels the order and hides the view.
     */
    @Test
    public void anUnpaidOrderWaitsUntilCancelled() {
        String[] handed = new String[1];
        // The answerer records the pay info it is handed and returns 6001, the unpaid answer, so
        // the view stays in its waiting state.
        PayGateway.setAnswerer((platformType, orderInfo) -> {
            handed[0] = orderInfo;
            return 6001;
        });
        MainActivity main = recommend(mainScreen().get());
        main.findViewById(R.id.btn_order).performClick();
        runUntil("the payment's answer", () -> handed[0] != null && main.findViewById(R.id.btn_cancel_pay).isShown());
        String orderId = server.underwayOrderId(USER_PHONE);
        // The pay info must contain the backend's order id preceded by F; for example, order 42
        // gives F42 somewhere in the string.
        assertTrue(handed[0].contains("F" + orderId));
        assertTrue(texts(main).contains("去支付"));

        main.findViewById(R.id.btn_cancel_pay).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消订单吗？", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the view hidden", () -> !main.findViewById(R.id.lay_order_pop).isShown());
        // Cancelling must also remove the order on the backend, not just hide the view.
        assertNull(server.underwayOrderId(USER_PHONE));
        // The switch to the pay state, queued a second after the order was placed, went with the view.
        idle(10);
        // The view must still be hidden once that second has passed.
        assertFalse(main.findViewById(R.id.lay_order_pop).isShown());
    }

    /** When the payment countdown runs out, the view stops waiting and hides. */
    @Test
    public void theCountdownRunningOutEndsTheWait() {
        MainActivity main = recommend(mainScreen().get());
        main.findViewById(R.id.btn_order).performClick();
        runUntil("the countdown", () -> main.findViewById(R.id.btn_cancel_pay).isShown());
        // Each pass runs the main looper 60 s ahead, at most 20 times (20 minutes), and stops as
        // soon as the view hides. The assert fails if the countdown never ran out in that time.
        for (int i = 0; i < 20 && main.findViewById(R.id.lay_order_pop).isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        assertFalse(main.findViewById(R.id.lay_order_pop).isShown());
        assertTrue(texts(main).contains("点击送餐"));
    }

    /**
     * Paid, the order is prepared; the polls follow the server's steps, in the view and in OrderProcessActivity, to the
     * evaluation; evaluated, the order leaves Main.
     */
    @Test
    public void aPaidOrderFollowsTheServer() {
        boolean[] asked = new boolean[1];
        // Payment first answers unpaid, so the view reaches its pay button; the order is then paid
        // from that button.
        PayGateway.setAnswerer((platformType, orderInfo) -> {
            asked[0] = true;
            return 6001;
        });
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = recommend(controller.get());
        main.findViewById(R.id.btn_order).performClick();
        runUntil("the wait for payment", () -> asked[0] && main.findViewById(R.id.btn_pay).isShown());
        // A second of looper time passes, so the queued switch to the pay state has run before
        // paying.
        idle(10);
        // Payment now returns 9000, and the view must move on to the text saying the chef is
        // preparing.
        PayGateway.setAnswerer((platformType, orderInfo) -> 9000);
        main.findViewById(R.id.btn_pay).performClick();
        runUntil("paid", () -> texts(main).contains("厨师正在制作"));
        String orderId = server.underwayOrderId(USER_PHONE);

        // Each advanceOrder moves the order one step on the backend. The app sees the change only
        // on its next poll, so poll waits in real time.
        server.advanceOrder(orderId);
        poll("the courier's step", () -> texts(main).contains("配送中"));
        main.findViewById(R.id.lay_order_state).performClick();
        // started takes the intent Main fired; open brings the screen up with that intent and
        // registers it for teardown.
        OrderProcessActivity process = open(OrderProcessActivity.class, started(OrderProcessActivity.class)).get();
        // Main is paused and stopped, as it would be when covered by the new screen.
        controller.pause().stop();
        assertTrue(texts(process).containsAll(List.of("支付成功", "厨师已做好")));

        // The second step delivers the order: the process screen finishes and the evaluation is
        // started.
        server.advanceOrder(orderId);
        poll("delivered", process::isFinishing);
        EvaluationActivity evaluation = next(EvaluationActivity.class);
        rate(evaluation, R.id.view_eva_flavor, 5);
        rate(evaluation, R.id.view_eva_express, 5);
        evaluation.findViewById(R.id.btn_confirm).performClick();
        runUntil("evaluated", evaluation::isFinishing);
        // Main comes back to the front, and its poll must find the evaluated order gone.
        controller.restart().resume();
        poll("the order gone from Main", () -> !main.findViewById(R.id.lay_order_pop).isShown());
    }

    /** A delivered order opens the evaluation; scores of 4 or 5 send no complaint, and the order leaves Main. */
    @Test
    public void goodScoresSendNoComplaint() {
        String orderId = deliveredOrder();
        // With a delivered order on the backend, opening Main starts the evaluation straight away,
        // with no tap.
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        EvaluationActivity evaluation = next(EvaluationActivity.class);
        settle(); // its feedback types
        assertFalse(main.get().findViewById(R.id.lay_order_pop).isShown());
        rate(evaluation, R.id.view_eva_flavor, 4);
        rate(evaluation, R.id.view_eva_express, 5);
        // With scores of 4 and 5, neither counts as low, so the complaint panel stays hidden.
        assertFalse(evaluation.findViewById(R.id.lay_low_score).isShown());
        evaluation.findViewById(R.id.btn_confirm).performClick();
        runUntil("evaluated", evaluation::isFinishing);
        // The backend stored both scores as sent, with no userFeedback, and no order is left
        // underway.
        JSONObject stored = server.evaluation(orderId);
        assertEquals(4, stored.getJSONObject("evaShop").getIntValue("score"));
        assertEquals(5, stored.getJSONObject("evaDeliver").getIntValue("score"));
        assertNull(stored.get("userFeedback"));
        assertNull(server.underwayOrderId(USER_PHONE));
    }

    /** A low score opens the complaint panel, which needs a comment and sends the chosen feedback type. */
    @Test
    public void aLowScoreSendsAComplaint() {
        String orderId = deliveredOrder();
        open(MainActivity.class, null);
        EvaluationActivity evaluation = next(EvaluationActivity.class);
        settle(); // its feedback types
        rate(evaluation, R.id.view_eva_flavor, 5);
        // A delivery score of 2 counts as low and opens the complaint panel.
        rate(evaluation, R.id.view_eva_express, 2);
        assertTrue(evaluation.findViewById(R.id.lay_low_score).isShown());
        // Confirming before a comment is written raises an alert instead of sending.
        evaluation.findViewById(R.id.btn_confirm).performClick();
        assertEquals("吐槽下吧，我们想听到你的声音", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A feedback type is chosen and a comment is written; confirm then sends both.
        tap(evaluation, "送餐不及时");
        ((EditText) evaluation.findViewById(R.id.et_feed_back)).setText("晚了半小时");
        evaluation.findViewById(R.id.btn_confirm).performClick();
        runUntil("evaluated", evaluation::isFinishing);
        JSONObject complaint = server.evaluation(orderId).getJSONObject("userFeedback");
        assertEquals(1, complaint.getIntValue("feedbackType")); // 送餐不及时
        assertEquals("晚了半小时", complaint.getString("comment"));
    }

    /** From the order bar, the confirm button asks for recommendations until the first shows. */
    private static MainActivity recommend(MainActivity main) {
        // Clicking the order bar brings up the confirm button, whose click asks for
        // recommendations; the wait ends once the order view is shown.
        main.findViewById(R.id.lay_click_order).performClick();
        main.findViewById(R.id.btn_confirm).performClick();
        OrderView pop = main.findViewById(R.id.lay_order_pop);
        runUntil("the recommendation", pop::isShown);
        return main;
    }

    /** An order paid, prepared and delivered, made through the calls the app makes. */
    @SuppressWarnings("unchecked")
    private String deliveredOrder() {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        // Takes the first recommendation, then places and pays for it through the API. Two
        // advanceOrder steps follow: as the paid-order test shows, the first brings the order to
        // delivering and the second to delivered.
        ComboRecommendInfo offer = ((List<ComboRecommendInfo>) call(cb -> ApiClient.getRecommend(app, 101, 1, cb))).get(0);
        OrderInfo order = (OrderInfo) call(cb -> ApiClient.placeOrder(app, offer.orderRecomComboId, offer.payableAmount,
                offer.buyerAddressId, cb));
        call(cb -> ApiClient.paidOrder(app, new UpdateOrderInfo(order.orderId, 1, "paidOrderV3"), cb));
        server.advanceOrder(order.orderId);
        server.advanceOrder(order.orderId);
        return order.orderId;
    }

    /** Touches a rating's star (1 to 5) as a finger would: a tap on the slider at the star's place. */
    private static void rate(Activity evaluation, int ratingId, int star) {
        int[] stars = {R.id.ui_iv_imageview1, R.id.ui_iv_imageview2, R.id.ui_iv_imageview3, R.id.ui_iv_imageview4,
                R.id.ui_iv_imageview5};
        // stars[star - 1] makes star 1 the first image; a value outside 1 to 5 throws an index out
        // of bounds.
        View rating = evaluation.findViewById(ratingId), touched = rating.findViewById(stars[star - 1]);
        View slider = rating.findViewById(R.id.seekbar_self);
        int[] at = new int[2], origin = new int[2];
        touched.getLocationInWindow(at);
        slider.getLocationInWindow(origin);
        // Computes the star's centre in the slider's own coordinates. For example, a star at
        // window x 200 and width 40, over a slider at window x 50, gives x = 200 - 50 + 20 = 170.
        float x = at[0] - origin[0] + touched.getWidth() / 2f, y = at[1] - origin[1] + touched.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 100 ms apart at that point, with no move in between, make the tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
