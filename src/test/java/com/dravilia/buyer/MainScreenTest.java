/*
 * Drives the logged-in main screen through Robolectric against the in-process backend. It covers
 * the district's map markers and combo info, choosing a combo by touch on the seek bar, falling
 * back to the location fix when the default address is deleted, the unserved and sold-out states,
 * the side menu, the notice campaign, and stopping the polls. Most tests start from mainScreen,
 * which logs in and waits until the district can be ordered from, then wait on the main looper
 * with runUntil or settle. The two private helpers read the map's marker icons by resource name
 * and tap a combo node at its pixel position.
 */
package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.account.ModifyPasswordActivity;
import com.dravilia.buyer.activity.address.AddressManageActivity;
import com.dravilia.buyer.activity.address.SettingsAddressActivity;
import com.dravilia.buyer.activity.common.WebViewActivity;
import com.dravilia.buyer.activity.settings.AboutUFActivity;
import com.dravilia.buyer.activity.settings.AdvertisingPositionActivity;
import com.dravilia.buyer.activity.settings.CouponsActivity;
import com.dravilia.buyer.activity.settings.FlavorActivity;
import com.dravilia.buyer.activity.settings.OrderListActivity;
import com.dravilia.buyer.activity.settings.UserSuggestionActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.view.UFPackageSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends MainTestCase {

    /**
     * The default address gives the district: its status, combo types and chefs on the map; a combo type chosen shows
     * its info, and its stock in the recommendation.
     */
    @Test
    public void showsTheDistrictOfTheDefaultAddress() {
        MainActivity main = mainScreen().get();
        // The check passes only once the default address, all three combo labels and the selected
        // combo's items and portion are all shown.
        assertTrue(texts(main).containsAll(Arrays.asList("海淀区清河湾东里5号楼2单元301", "单人套餐", "双人套餐", "三人套餐",
                "一荤一素一份米饭", "1人份")));
        // The list is compared in order, so this waits until exactly three chef markers are
        // followed by the default location marker. markers reads the icons back as resource entry
        // names.
        runUntil("the chefs", () -> markers(main).equals(Arrays.asList("chef_normal_icon", "chef_normal_icon", "chef_normal_icon",
                "default_location_icon")));

        // Settling lets every request the start sent be answered and handled before the tap, so
        // none of those answers lands after the combo has changed.
        settle(); // what the start asked for
        // Node 2 is the last of the three nodes, at the right end of the track.
        chooseCombo(main, 2);
        runUntil("the combo's info", () -> texts(main).containsAll(Arrays.asList("两荤两素三份米饭", "3人份")));
        settle(); // its stock
        // The stock is shown only in the recommendation, so the order bar and its confirm button
        // are pressed only after the stock request has settled.
        main.findViewById(R.id.lay_click_order).performClick();
        main.findViewById(R.id.btn_confirm).performClick();
        runUntil("its stock", () -> texts(main).contains("仅剩5份"));
    }

    /** A fast drag over two combos at once raises the label of the combo the thumb snaps to, and selects it. */
    @Test
    public void aFastDragSelectsWhereTheThumbSnaps() {
        MainActivity main = mainScreen().get();
        settle(); // what the start asked for
        SeekBar bar = main.findViewById(R.id.seekbar_package);
        // The track runs from the left padding to one pixel before the right padding, the same
        // span chooseCombo uses. For a bar 300 wide with 10 padding on each side, track is 279,
        // and 50% lands at x = 149.5.
        float left = bar.getPaddingLeft(), track = bar.getWidth() - left - bar.getPaddingRight() - 1, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The thumb goes down at 0%, creeps to 20% and 22%, then jumps to 100% in one move,
        // passing the middle node at 50% within a single event.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 22},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] step : steps) { // percent of the track
            // Java evaluates arguments left to right, so each event's down time is the previous
            // event time and its event time is 50 ms later. The jump from 22% to 100% is therefore
            // a fast move.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, step[0], left + track * step[1] / 100, y, 0));
        }
        runUntil("the combo's info", () -> texts(main).containsAll(Arrays.asList("两荤两素三份米饭", "3人份")));
        // Index 2 is the last node, and the info waited for above is the same info that
        // chooseCombo(main, 2) brings up in the first test.
        assertEquals(2, ((UFPackageSeekBar) main.findViewById(R.id.lay_seekbar)).getSelectIndex());
    }

    /** The combo bar can also be made in code. */
    @Test
    public void theComboBarCanBeMadeInCode() {
        // The bar is built with only a context, outside any layout, and must still create its
        // confirm button.
        assertTrue(new UFPackageSeekBar(Robolectric.buildActivity(Activity.class).setup().get()).getComboConfirmBtn() != null);
    }

    /** The nearby-chefs line follows the district's status, also when the status answers after the combo types. */
    @Test
    public void theNearbyChefsLineFollowsALateStatus() {
        // Holding back the status answer lets the combo types answer first.
        server.delay("GET /district/{}/status", 1000);
        MainActivity main = mainScreen().get();
        // The line is checked straight after mainScreen returns, with no further wait.
        assertTrue(texts(main).contains("附近有3位厨师为您服务"));
    }

    /** With no default address the location fix gives the district, and ordering asks for an address first. */
    @Test
    public void withoutAddressTheLocationFixGivesTheDistrict() {
        logIn();
        // Deleting the seeded default address through the API calls the app makes leaves Main with
        // only the location fix set in AppTestCase.
        BuyerAddress address = (BuyerAddress) call(cb -> ApiClient.getDefaultAddress(RuntimeEnvironment.getApplication(), cb));
        call(cb -> ApiClient.deleteAddress(RuntimeEnvironment.getApplication(), address.addressId, cb));
        MainActivity main = open(MainActivity.class, null).get();
        runUntil("the district", () -> texts(main).contains("点击送餐"));
        assertTrue(texts(main).contains("您还没有设置送餐地址"));
        // Of the four markers, the one at index 3 (the last) marks the user; its latitude must
        // equal the mock fix, 39.915, within 1e-9.
        runUntil("the chefs", () -> markers(main).size() == 4);
        MarkerOptions user = ((MapView) main.findViewById(R.id.map)).getMap().getOverlays().get(3);
        assertEquals("user_location_icon", main.getResources().getResourceEntryName(user.getIcon().getResourceId()));
        assertEquals(39.915, user.getPosition().latitude, 1e-9);

        // Ordering without an address raises an alert, and its positive button must start the
        // address settings screen.
        main.findViewById(R.id.lay_click_order).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.activity_main_please_set_default_address), shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(SettingsAddressActivity.class);
    }

    /** A place outside every district says it is not served; the notice button then has no campaign. */
    @Test
    public void anUnservedPlaceSaysSo() {
        logIn();
        BuyerAddress address = (BuyerAddress) call(cb -> ApiClient.getDefaultAddress(RuntimeEnvironment.getApplication(), cb));
        call(cb -> ApiClient.deleteAddress(RuntimeEnvironment.getApplication(), address.addressId, cb));
        BDLocation elsewhere = new BDLocation();
        elsewhere.setLatitude(31.23);
        elsewhere.setLongitude(121.47);
        elsewhere.setCityCode("289");
        // This replaces the fix that AppTestCase set, before Main opens, with a point outside
        // every seeded district; the default address is already gone, so this fix decides.
        LocationClient.setMockLocation(elsewhere);
        MainActivity main = open(MainActivity.class, null).get();
        runUntil("no service", () -> texts(main).contains("当前区域暂未开通\n\"优饭\"送餐服务"));
        assertTrue(texts(main).contains("敬请期待"));
        // The combo bar is removed from the layout (GONE), not just made invisible.
        assertEquals(View.GONE, main.findViewById(R.id.lay_seekbar).getVisibility());

        // With no district there is no campaign, so the notice button shows a toast instead of
        // starting a screen.
        main.findViewById(R.id.right_out_ui).performClick();
        runUntil("the toast", () -> "暂无活动，敬请期待".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A sold-out combo type says so and takes no order. */
    @Test
    public void aSoldOutComboTakesNoOrder() {
        // The stock is set before login and before Main opens, so the first stock answer already
        // reads zero.
        server.setStock(1, 0);
        logIn();
        MainActivity main = open(MainActivity.class, null).get();
        runUntil("sold out", () -> texts(main).contains("单人套餐") && texts(main).contains("今日售罄"));
        // Five more 100 ms steps pass and the sold-out text must still be there, so no later
        // answer replaces it.
        idle(5);
        assertTrue(texts(main).contains("今日售罄"));
        main.findViewById(R.id.lay_click_order).performClick();
        // Clicking the order bar must not bring up the confirm button.
        assertFalse(main.findViewById(R.id.btn_confirm).isShown());
    }

    /** The title's left button opens the side menu, and each item opens its screen. */
    @Test
    public void theSideMenuOpensEachScreen() {
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.left_out_ui).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the drawer's slide advances only when computeScroll is
        // called here on each looper step.
        runUntil("the menu", () -> {
            drawer.computeScroll(); // what each drawn frame does
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        // The masked phone keeps the first three and the last four digits of USER_PHONE:
        // 13800000000 becomes 138****0000.
        assertTrue(texts(main).contains("138****0000"));
        int[] items = {R.id.lay_address, R.id.lay_flavor, R.id.lay_order_list, R.id.lay_coupon, R.id.lay_suggestion,
                R.id.lay_settings, R.id.lay_about_uf};
        Class<?>[] screens = {AddressManageActivity.class, FlavorActivity.class, OrderListActivity.class, CouponsActivity.class,
                UserSuggestionActivity.class, ModifyPasswordActivity.class, AboutUFActivity.class};
        // items and screens are parallel arrays, so the settings item must lead to
        // ModifyPasswordActivity. Each click's intent is taken off the queue before the next
        // click, so one unchecked screen would shift every later comparison.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getComponent().getClassName());
        }
    }

    /** The title's notice button shows the district's campaign: its picture, which opens its page. */
    @Test
    public void theNoticeButtonShowsTheCampaign() {
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.right_out_ui).performClick();
        AdvertisingPositionActivity campaign = next(AdvertisingPositionActivity.class);
        ImageView picture = campaign.findViewById(R.id.ui_iv_imageview);
        // The picture loads asynchronously, so the click waits until the image view has a
        // drawable.
        runUntil("the picture", () -> picture.getDrawable() != null);
        picture.performClick();
        assertTrue(started(WebViewActivity.class).getStringExtra("intent_putExtra_key").endsWith("/h5/operation1.html"));
    }

    /** Main taken down stops both its polls: no thread of theirs is left waiting. */
    @Test
    public void destroyingMainStopsItsPolls() {
        // Threads alive before the test are recorded so that only pools started during this test
        // are examined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        logIn();
        // This is built directly rather than through open, so the test takes the screen down
        // itself and closeScreens does not destroy it a second time.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runUntil("the district", () -> texts(main.get()).contains("点击送餐"));
        main.pause().stop().destroy();
        // A thread whose stack has a DelayedWorkQueue frame is a scheduled pool worker waiting for
        // its next task. The wait ends once no thread started during the test is in one.
        runUntil("the polls stopped", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))));
    }

    /**
     * Returns each map overlay's icon as its resource entry name, in overlay order, so callers can
     * compare positions.
     */
    private static List<String> markers(MainActivity main) {
        List<String> icons = new ArrayList<>();
        for (MarkerOptions marker : ((MapView) main.findViewById(R.id.map)).getMap().getOverlays()) {
            icons.add(main.getResources().getResourceEntryName(marker.getIcon().getResourceId()));
        }
        return icons;
    }

    /** Taps the node (of the three) on the combo bar as a finger would. */
    private static void chooseCombo(MainActivity main, int node) {
        SeekBar bar = main.findViewById(R.id.seekbar_package);
        // Maps node 0, 1 or 2 onto the track. For a width of 300 and 10 padding on each side the
        // span is 279, so node 1 sits at 10 + 139.5 = 149.5 and node 2 at 289, one pixel inside
        // the right padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 1) * node / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move in between, make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
