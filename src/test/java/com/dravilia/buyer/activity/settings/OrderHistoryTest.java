/*
 * Checks the order history list and the order detail screen using orders that are made on the
 * server through the app's own API calls. Each order is recommended, placed and paid, then moved
 * through the chef's steps, and finally either refunded or evaluated so that it counts as history.
 * The number of steps decides which kind of detail the server reports: refunded after zero steps
 * gives 2 status rows (type 2), refunded after one step gives 3 rows (type 1), and evaluated after
 * two steps gives type 0. The tests then page the list, refresh it, open a detail and use the
 * customer-service dial dialog.
 */
package com.dravilia.buyer.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.model.ComboRecommendInfo;
import com.dravilia.buyer.model.OrderModel.EvaDeliver;
import com.dravilia.buyer.model.OrderModel.EvaShop;
import com.dravilia.buyer.model.OrderModel.OrderInfo;
import com.dravilia.buyer.model.OrderModel.UpdateOrderInfo;
import com.dravilia.buyer.widget.ZListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderHistoryTest extends MenuTestCase {

    /** An order placed and paid as the app does, then refunded after the chef's steps given, or (after both) evaluated. */
    private String finishedOrder(int refundAfterSteps) {
        // Takes the first recommended offer for district 101 and combo type 1.
        ComboRecommendInfo offer = ((List<ComboRecommendInfo>) call(cb -> ApiClient.getRecommend(RuntimeEnvironment.getApplication(), 101, 1, cb))).get(0);
        // The order is placed with the offer's own id, payable amount and address, so it matches
        // what the server keeps for that offer.
        String orderId = ((OrderInfo) call(cb -> ApiClient.placeOrder(RuntimeEnvironment.getApplication(), offer.orderRecomComboId, offer.payableAmount,
                offer.buyerAddressId, cb))).orderId;
        // Marking the order paid moves it from waiting for payment to making and adds the first
        // status row.
        call(cb -> ApiClient.paidOrder(RuntimeEnvironment.getApplication(), new UpdateOrderInfo(orderId, 1, "paidOrderV3"), cb));
        // Advances at most twice, from making to delivering and then to arrived; the server throws
        // if asked to advance an arrived order.
        for (int i = 0; i < Math.min(2, refundAfterSteps); i++) {
            server.advanceOrder(orderId);
        }
        // The server refunds only orders that are making or delivering, so refunds happen only
        // after 0 or 1 step.
        if (refundAfterSteps < 2) {
            server.refundOrder(orderId);
            return orderId;
        }
        EvaShop shop = new EvaShop();
        shop.score = 5;
        EvaDeliver deliver = new EvaDeliver();
        deliver.score = 5;
        // Evaluating needs an arrived order and both scores between 1 and 5. It finishes the order
        // without adding a status row.
        call(cb -> ApiClient.addEva(RuntimeEnvironment.getApplication(), orderId, shop, deliver, null, cb));
        return orderId;
    }

    private static OrderDetailActivity detail(String orderId) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("intent_putExtra_key", orderId)).setup().get();
        loaded();
        return detail;
    }

    /** Finished orders page by page: pull to refresh, load more until the total, a tap opens the detail. */
    @Test
    public void historyPagesRefreshesAndOpensTheDetail() {
        logIn();
        for (int i = 0; i < 10; i++) {
            // Every order ends finished or refunded, because the server refuses a new order while
            // an earlier one is still underway.
            finishedOrder(2);
        }
        OrderListActivity screen = fromMenu(R.id.lay_order_list, OrderListActivity.class);
        ZListView list = screen.findViewById(R.id.ui_lv);
        loaded();
        assertEquals(10, rows(list));
        // History is sorted by finish time with the newest first, so this refunded order becomes
        // the first row.
        String newest = finishedOrder(0);
        pullDown(list);
        runUntil("the refreshed list", () -> texts(screen).contains("已退款"));
        // A refresh reloads page 1 in place, so there are still 10 rows: the newest order pushes
        // the oldest to page 2.
        assertEquals(10, rows(list));
        loadMore(list);
        // There are 11 orders in total, so page 2 holds one.
        runUntil("page 2", () -> rows(list) == 11);
        loadMore(list);
        assertEquals("没有更多", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(list));
        list.setSelection(1);
        runUntil("the top", () -> list.getFirstVisiblePosition() <= 1);
        // Position 1 is the first row after the header. The child index is adjusted for how far
        // the list has scrolled.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        runUntil("the detail", () -> texts(detail).contains(newest));
    }

    @Test
    public void noHistoryShowsTheEmptyView() {
        logIn();
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        loaded();
        assertEquals(View.GONE, screen.findViewById(R.id.ui_lv).getVisibility());
        assertTrue(texts(screen).contains("暂无订单"));
    }

    /** Each historyOrderDetailType: the status rows, goods, prices and receiver; the customer-service button asks, then dials. */
    @Test
    public void detailShowsEachKindOfOrder() {
        logIn();
        // Type 0: the order was paid, made and arrived, then evaluated.
        OrderDetailActivity evaluated = detail(finishedOrder(2));
        List<String> shown = texts(evaluated);
        for (String text : new String[]{"支付成功", "厨师已做好", "已送达", "宫保鸡丁", "1份", "总价", "￥18.00", "优惠", "-￥10.00", "支付", "￥8.00",
                "王小明", "13800000000", "清河湾东里5号楼2单元301"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        evaluated.findViewById(R.id.actionbar_right_text_btn).performClick();
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // Choosing the negative button closes the dialog without starting the dialer.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        evaluated.findViewById(R.id.actionbar_right_text_btn).performClick();
        confirmDial(evaluated.getString(R.string.activity_bout_ufan_call_number));

        OrderDetailActivity refunded = detail(finishedOrder(1));
        // Type 1: the third status row is titled refunded and shows the refund icon. The made step
        // is still listed.
        assertEquals("已退款", ((TextView) refunded.findViewById(R.id.ui_tv_aod_time3_title)).getText().toString());
        assertEquals(R.drawable.icon_order_details_refund,
                shadowOf(refunded.findViewById(R.id.ui_iv_aod_time3).getBackground()).getCreatedFromResId());
        assertTrue(texts(refunded).contains("厨师已做好"));

        OrderDetailActivity refundedUnmade = detail(finishedOrder(0));
        // Type 2: with only the paid and refunded rows, the accept-time row is hidden.
        assertEquals(View.INVISIBLE, refundedUnmade.findViewById(R.id.ui_ll_aed_express_acceptTime).getVisibility());
        assertEquals("已退款", ((TextView) refundedUnmade.findViewById(R.id.ui_tv_aod_time3_title)).getText().toString());
    }
}
