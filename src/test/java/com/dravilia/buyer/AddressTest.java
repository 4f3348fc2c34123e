/*
 * Walks the address screens under Robolectric as a user would, from MainActivity through the
 * address book, the address form, the map and the search. Each screen is built by hand from the
 * intent its caller started for a result: opened checks and builds it, returned checks it finished
 * and feeds its result back to the caller, and rows waits for a list's adapter to reach a count
 * before laying out its row views. Since the caller is covered while the next screen runs, tests
 * pause and stop the main screen's controller after the click and restart and resume it once the
 * results are back. The last tests check the location service's listeners and the push receiver on
 * their own.
 */
package com.dravilia.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.address.AddressManageActivity;
import com.dravilia.buyer.activity.address.MapAddressActivity;
import com.dravilia.buyer.activity.address.SearchAddressActivity;
import com.dravilia.buyer.activity.address.SettingsAddressActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.listener.ILocation;
import com.dravilia.buyer.model.Address;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.service.PushManager;
import com.dravilia.buyer.service.UFLocationService;
import com.dravilia.buyer.view.UFPackageSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book, the address form, map and search, location and push, from the main screen on. */
public class AddressTest extends AppTestCase {

    /** The main screen, once it shows the address it delivers to (null: that it has none). */
    private ActivityController<MainActivity> main(String delivers) {
        // The address comes from a server answer after setup, so the helper waits for either the
        // no-address view or the expected delivery name.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runUntil("main's address", () -> delivers == null ? main.get().findViewById(R.id.tv_none_address).isShown()
                : shown(main.get(), R.id.tv_poi_name).equals(delivers));
        return main;
    }

    /** The screen the caller has started for a result, brought up as the system would. */
    private static <T extends Activity> T opened(Activity caller, Class<T> screen) {
        // Takes the next pending for-result intent, so screens must be opened in the order their
        // callers started them; a wrong target fails the class check before anything is built.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with the caller's intent, so its extras reach the screen as in a real launch.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen has closed itself: its result goes back to the caller. */
    private static void returned(Activity caller, Activity screen) {
        // The screen's own intent matches the request the caller made, which lets the shadow find
        // its request code and call the caller's onActivityResult with the screen's result code
        // and data.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list's rows as drawn (the header is row 0). */
    private static ListView rows(Activity screen, int id, int count) {
        ListView list = screen.findViewById(id);
        // The adapter fills after a server answer, so its count is waited for; populateItems then
        // creates the row views that getChildAt reads.
        runUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    /** The address book's default mark on a row. */
    private static int mark(ListView list, int row) {
        // Tells which drawable the icon's background was made from, icon_address_default or
        // icon_address_undefault.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_default)).getBackground()).getCreatedFromResId();
    }

    private static void complete(SettingsAddressActivity form, String toast) {
        // Saving waits on the server and the form finishes only after the answer, so the toast is
        // read once it has finished.
        form.findViewById(R.id.actionbar_right_text_btn).performClick();
        runUntil("the address saved", form::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Side menu → address book (default marked) → header adds one through the map → tap it: the main screen then uses it. */
    @Test
    public void addressBookAddsAndSetsTheDefaultThatMainUses() {
        logIn();
        ActivityController<MainActivity> mainController = main("海淀区清河湾东里5号楼2单元301");
        MainActivity main = mainController.get();
        main.findViewById(R.id.lay_address).performClick();
        // Paused and stopped as the system would when another screen covers it; restart and resume
        // below undo this after the results are delivered.
        mainController.pause().stop();
        AddressManageActivity book = opened(main, AddressManageActivity.class);
        // Row 0 is the header, so the one seeded address makes a count of 2 and sits at row 1,
        // marked default.
        assertEquals(R.drawable.icon_address_default, mark(rows(book, R.id.ui_lv_asa_listview, 2), 1));

        book.findViewById(R.id.lay_add_address).performClick();
        SettingsAddressActivity form = opened(book, SettingsAddressActivity.class);
        type(form, R.id.et_consignee, "李四");
        type(form, R.id.clearable_phone, "13900000000");
        form.findViewById(R.id.lay_address).performClick();
        MapAddressActivity map = opened(form, MapAddressActivity.class);
        // Waits for ten entries in the place list, filled from the location fix.
        ListView places = rows(map, R.id.list_poi, 10);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Both the my-location data and the map centre sit at the fix, latitude 39.915, and the
        // centre's place name is looked up.
        assertEquals(39.915, baiduMap.getMyLocationData().latitude, 1e-9);
        assertEquals(39.915, baiduMap.getCenter().latitude, 1e-9);
        assertEquals("北京市东城区示例路1号", shown(map, R.id.tv_center_poi_name));
        // Tapping a place closes the map with that place as its result, which fills the form's
        // address field.
        places.getChildAt(1).performClick();
        returned(form, map);
        assertEquals("样板花园小区", shown(form, R.id.et_address));
        type(form, R.id.et_address_desc, "3号楼");
        complete(form, "添加地址成功");
        // Results go back inner screen first: form to book, then book to main, the reverse of the
        // order they were opened.
        returned(book, form);
        returned(main, book);
        mainController.restart().resume();

        main.findViewById(R.id.lay_address).performClick();
        mainController.pause().stop();
        book = opened(main, AddressManageActivity.class);
        // Three entries now, the header and two addresses; the new one at row 2 starts without the
        // default mark.
        ListView list = rows(book, R.id.ui_lv_asa_listview, 3);
        assertEquals(R.drawable.icon_address_undefault, mark(list, 2));
        // Tapping a row makes it the default and closes the book; main then shows the district,
        // place and detail joined.
        shadowOf(list).performItemClick(2);
        runUntil("the default set", book::isFinishing);
        returned(main, book);
        mainController.restart().resume();
        runUntil("main on the new default", () -> shown(main, R.id.tv_poi_name).equals("东城区样板花园小区3号楼"));
    }

    /** Main's address entry → address book; a long press edits the address, then deletes it: main has none, and its entry adds one. */
    @Test
    public void addressBookLongPressEditsOrDeletes() {
        logIn();
        ActivityController<MainActivity> mainController = main("海淀区清河湾东里5号楼2单元301");
        MainActivity main = mainController.get();
        // With an address present, main's add entry opens the address book rather than the form.
        main.findViewById(R.id.lay_main_add_address).performClick();
        mainController.pause().stop();
        AddressManageActivity book = opened(main, AddressManageActivity.class);
        ListView list = rows(book, R.id.ui_lv_asa_listview, 2);
        // The list's listener is called directly with row 1's view and position; item 0 of the
        // dialog it shows edits, item 1 deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SettingsAddressActivity form = opened(book, SettingsAddressActivity.class);
        // The form opens in edit mode, titled for editing and filled with the stored detail.
        assertEquals("修改送餐地址", shown(form, R.id.actionbar_tv_title));
        assertEquals("5号楼2单元301", shown(form, R.id.et_address_desc));
        type(form, R.id.et_address_desc, "6号楼");
        complete(form, "修改收货地址成功");
        returned(book, form);
        // The book reloads from the server after the edit, so the test waits until the changed
        // detail shows.
        runUntil("the list reloaded", () -> texts(book).contains("北京市清河湾东里6号楼"));

        // The reload replaced the adapter's rows, so their views are laid out again before the
        // next long press.
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Deleting leaves one entry, the header alone.
        rows(book, R.id.ui_lv_asa_listview, 1);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        // Back closes the book; main then has no default, shows the no-address view, and its add
        // entry opens the form directly.
        book.findViewById(R.id.actionbar_btn_back).performClick();
        returned(main, book);
        mainController.restart().resume();
        runUntil("main without an address", () -> main.findViewById(R.id.tv_none_address).isShown());
        main.findViewById(R.id.lay_main_add_address).performClick();
        opened(main, SettingsAddressActivity.class);
    }

    /** No address yet: main's entry → form → map → search picks a place → saved as the default (city id 131): main can order. */
    @Test
    public void firstAddressBecomesTheDefaultSoMainCanOrder() {
        logIn();
        // The seeded default is fetched and deleted through ApiClient first, so main starts with
        // no address; call hands back each answer, so the delete gets the fetched id.
        BuyerAddress seeded = (BuyerAddress) call(c -> ApiClient.getDefaultAddress(RuntimeEnvironment.getApplication(), c));
        call(c -> ApiClient.deleteAddress(RuntimeEnvironment.getApplication(), seeded.addressId, c));
        ActivityController<MainActivity> mainController = main(null);
        MainActivity main = mainController.get();
        main.findViewById(R.id.lay_main_add_address).performClick();
        mainController.pause().stop();
        SettingsAddressActivity form = opened(main, SettingsAddressActivity.class);
        type(form, R.id.et_consignee, "李四");
        type(form, R.id.clearable_phone, "13900000000");
        form.findViewById(R.id.lay_address).performClick();
        MapAddressActivity map = opened(form, MapAddressActivity.class);
        // The map's search entry opens SearchAddressActivity, which first shows the place at the
        // fix.
        map.findViewById(R.id.lay_search_address).performClick();
        SearchAddressActivity search = opened(map, SearchAddressActivity.class);
        runUntil("the place at the fix", () -> shown(search, R.id.tv_poi_current).equals("示例大厦"));
        // The query is sent with the keyboard's search action.
        type(search, R.id.actionbar_et_input, "样板");
        ((TextView) search.findViewById(R.id.actionbar_et_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Three entries; picking row 2 sends the place from search to map to form, so the results
        // are returned in that order.
        shadowOf(rows(search, R.id.ui_lv, 3)).performItemClick(2);
        returned(map, search);
        returned(form, map);
        assertEquals("样例公寓", shown(form, R.id.et_address));
        type(form, R.id.et_address_desc, "3号楼");
        complete(form, "添加地址成功");
        returned(main, form);
        mainController.restart().resume();

        runUntil("main on the new default", () -> shown(main, R.id.tv_poi_name).equals("东城区样例公寓3号楼"));
        // The saved default carries city code 131 on the server, the same code the location fix
        // carries.
        assertEquals("131", ((BuyerAddress) call(c -> ApiClient.getDefaultAddress(main, c))).cityCode);
        idle(10); // the new default's district, its status and stock are fetched again
        runUntil("the district open for orders", () -> texts(main).contains("点击送餐"));
        // With the district open for orders, the order entry shows the seek bar's confirm step.
        main.findViewById(R.id.lay_click_order).performClick();
        assertTrue(((UFPackageSeekBar) main.findViewById(R.id.lay_seekbar)).isConfirmShown());
    }

    /** The address book is handed a default without a city code: it still closes. */
    @Test
    public void addressBookClosesOnADefaultWithoutCityCode() {
        logIn();
        // The default is fetched, its city code cleared, and it is handed to the book as JSON
        // under intent_putExtra_key, as a caller would pass it.
        BuyerAddress address = (BuyerAddress) call(c -> ApiClient.getDefaultAddress(RuntimeEnvironment.getApplication(), c));
        address.cityCode = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class);
        AddressManageActivity book = Robolectric.buildActivity(AddressManageActivity.class,
                intent.putExtra("intent_putExtra_key", JSON.toJSONString(address))).setup().get();
        rows(book, R.id.ui_lv_asa_listview, 2);
        book.findViewById(R.id.actionbar_btn_back).performClick();
        // Back must still finish the book though the default has no city code.
        assertTrue(book.isFinishing());
    }

    /** Name, phone, address and detail are checked in that order, each with its warning. */
    @Test
    public void addressFormWarnsInOrder() {
        // Opened without extras, so every field starts empty.
        SettingsAddressActivity form = Robolectric.buildActivity(SettingsAddressActivity.class).setup().get();
        // Each step clicks save, expects one warning, then fills the field that step names, so the
        // next click reaches the next check; the phone step appears twice, since ten digits are
        // still refused and eleven pass.
        String[][] steps = {{"请输入收货人姓名", "" + R.id.et_consignee, "李四"}, {"请输入正确的手机号码", "" + R.id.clearable_phone, "1390000000"},
                {"请输入正确的手机号码", "" + R.id.clearable_phone, "13900000000"}, {"请选择写字楼、街道", "" + R.id.et_address, "示例大厦"},
                {"请输入详细信息", "" + R.id.et_address_desc, "3号楼"}};
        for (String[] step : steps) {
            form.findViewById(R.id.actionbar_right_text_btn).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            type(form, Integer.parseInt(step[1]), step[2]);
        }
    }

    /** Far from every place: the map toasts that nothing was found, and a search shows the empty view. */
    @Test
    public void nothingFoundOnTheMapOrInTheSearch() {
        BDLocation far = new BDLocation();
        far.setLatitude(31.23);
        far.setLongitude(121.47);
        // A mock fix at latitude 31.23, longitude 121.47, far from the server's places, makes
        // every place lookup come back empty.
        LocationClient.setMockLocation(far);
        MapAddressActivity map = Robolectric.buildActivity(MapAddressActivity.class).setup().get();
        runUntil("the toast", () -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        map.findViewById(R.id.lay_search_address).performClick();
        SearchAddressActivity search = opened(map, SearchAddressActivity.class);
        type(search, R.id.actionbar_et_input, "样板");
        ((TextView) search.findViewById(R.id.actionbar_et_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With nothing found, the empty view shows and the list is hidden.
        runUntil("the empty view", () -> search.findViewById(R.id.ll_asa_linearL).isShown());
        assertTrue(!search.findViewById(R.id.ui_lv).isShown());
    }

    /** The map closed before its centre is looked up: the lookup's answer no longer reaches it. */
    @Test
    public void aClosedMapGetsNoAnswer() {
        BDLocation far = new BDLocation();
        far.setLatitude(31.23);
        far.setLongitude(121.47);
        LocationClient.setMockLocation(far);
        // The map is destroyed right after setup, before the lookup answers; idle lets the pending
        // work run, and the missing toast shows the answer was dropped.
        Robolectric.buildActivity(MapAddressActivity.class).setup().pause().stop().destroy();
        idle(30);
        assertFalse(ShadowToast.showedToast("抱歉，未能找到结果"));
    }

    /** A listener that keeps the fixes it is given. */
    private static class Fixes implements ILocation.ILocalManagerListener {
        /**
         * Fixes are appended in arrival order; tests read the first.
         */
        final List<Address> got = new ArrayList<>();

        public void onLocationChanged(Address address) {
            got.add(address);
        }

        public void onLocationTimeout() {
        }

        /**
         * Asks for no progress display.
         */
        public boolean isProgressShow() {
            return false;
        }

        public void onProgressShow() {
        }

        public void onProgressHide() {
        }
    }

    /** One fix reaches every registered listener, with its city code; an unregistered one gets none. */
    @Test
    public void locationFixReachesEveryRegisteredListener() {
        UFLocationService location = UFLocationService.getInstance(null);
        Fixes asking = new Fixes(), other = new Fixes(), gone = new Fixes();
        location.register(asking);
        location.register(other);
        location.register(gone);
        // Removed again before the request, so it must receive nothing.
        location.unregister(gone);
        // Only asking requests the fix, yet other, registered too, must also receive it.
        location.getCurrentLocal(asking, true);
        runUntil("the fix", () -> !asking.got.isEmpty() && !other.got.isEmpty());
        // Updates are paused once both lists hold a fix, before the checks.
        location.pauseLocation();
        assertEquals("131", other.got.get(0).cityCode);
        // Longitude 116.404 comes with the same fix as city code 131.
        assertEquals(116.404, asking.got.get(0).lng, 1e-9);
        assertTrue(gone.got.isEmpty());
        // Both are removed so they do not stay registered with the instance getInstance returns.
        location.unregister(asking);
        location.unregister(other);
    }

    /** The main screen starts push: the stand-in's token reaches the server; leaving main unregisters the receiver. */
    @Test
    public void mainScreenRegistersThePushToken() {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Starting main sends the push token to the server; pushTokenOf reads what the server
        // stored for the user.
        runUntil("the push token", () -> server.pushTokenOf(USER_PHONE) != null);
        main.pause().stop().destroy();
        // Every receiver registered with the application is checked, so none may be the push
        // receiver once main is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof PushManager.UFPushBroadcastReceiver));
    }
}
