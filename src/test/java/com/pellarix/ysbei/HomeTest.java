/*
 * Exercises the Home tab and what it leads to: the paged order list and its ten-minute cache,
 * order detail and refund checks, the report tab, the version check and download, the entry tiles,
 * and the gates for uncertified or storeless users. Each test starts from one registered,
 * certified account with one store, and adds orders directly to the backend before a screen loads
 * them. Screens the app starts are built by hand from the recorded intents. Dialogs are found
 * through the activity they were shown over.
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static com.pellarix.ysbei.TestBackend.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellarix.ysbei.activity.*;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.User;
import com.pellarix.ysbei.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** The Home tab: its order list, an order's detail and refund, the report tab, the update check, its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String MOBILE = "13900000061", PWD = "abc123";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The store record from openStore; its storeId and custId tie added orders to this store.
     */
    private Map<String, Object> store;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.register(MOBILE, PWD, "王小二");
        TestBackend.certify(MOBILE);
        store = TestBackend.openStore(MOBILE, "小二便利店");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Amounts are in fen, so 1250 appears as 12.5. The channel code and status vary per test,
     * while the order type and card number are fixed.
     */
    private Map<String, Object> order(long fen, String chanCode, String status) {
        return TestBackend.backend.addOrder((String) TestBackend.backend.accounts.get(MOBILE).get("custId"),
                (String) store.get("storeId"), fen, "04", chanCode, "6222020000000009", "小二便利店", status);
    }

    /** Leaves the Home tab for another and comes back; returns the new order list. */
    private static ListView reopenHome(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Leaving and re-entering Home recreates its view, so callers must take the newly returned
        // list, not the old one.
        nav.setSelectedItemId(R.id.navigation_my);
        nav.setSelectedItemId(R.id.navigation_home);
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.lv_home_ordlistview);
    }

    /** Logs out from the My tab, as a user would. */
    private static void logOut(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        ShadowLooper.idleMainLooper();
        TestBackend.click(main, R.id.tv_my_logout);
    }

    /** The alert dialog shown over that activity, or null. */
    private static AlertDialog dialogOf(Activity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && ((ContextWrapper) d.getContext()).getBaseContext() == activity) return (AlertDialog) d;
        return null;
    }

    /** Presses a dialog's button; its answer runs on the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button's handler posts its work, which has run once the main looper is idle.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeListsTheStoresPaidOrdersFourAPageAndKeepsThemTenMinutes() throws Exception {
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        ListView list = main.findViewById(R.id.lv_home_ordlistview);
        // Waiting for the "home" cache shows the first load has finished, so the empty view being
        // visible is the real result.
        TestBackend.waitFor(() -> User.getDatacacheWithtime(context, "home") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_nodata).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Five paid orders of 1.0 to 5.0 yuan, plus one with status "02" and one from another
        // store, neither of which is listed.
        for (int fen = 100; fen <= 500; fen += 100) order(fen, "02", "01");
        order(900, "02", "02");
        TestBackend.backend.addOrder((String) store.get("custId"), "S-other", 800, "04", "02", "", "别店", "01");
        TestBackend.click(main, R.id.tv_home_refresh);
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_nodata).getVisibility());
        // One page holds four orders plus a load-more row, so the count is 5; row 0 is the last
        // added order, 5.0.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("+5.0", text(row(list, 0), R.id.item_tv_home_ordamt));
        TextView more = row(list, 4).findViewById(R.id.tv_item_loadmore);
        assertEquals("点击加载更多!", more.getText().toString());
        more.performClick();
        // The next page adds the single remaining paid order: 5 orders plus the row make 6, with
        // 1.0 at position 4.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("+1.0", text(row(list, 4), R.id.item_tv_home_ordamt));
        assertEquals("没有更多了!", more.getText().toString());
        // With nothing left, a further tap only shows the already-loaded toast.
        more.performClick();
        assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());

        order(600, "02", "01");
        // Inside the cache window the 6.0 order is not fetched, so the list still starts at 5.0.
        ListView back = reopenHome(main);
        assertEquals(5, back.getAdapter().getCount());
        assertEquals("+5.0", text(row(back, 0), R.id.item_tv_home_ordamt));

        JSONObject cache = User.getDatacacheWithtime(context, "home");
        // Backdates the stored cache time under "cache_home"; the next reopen then refetches, and
        // 6.0 comes first.
        cache.put("time", "20000101000000");
        context.getSharedPreferences(Constant.USER_INFO, Context.MODE_PRIVATE).edit().putString("cache_home", cache.toString()).commit();
        ListView later = reopenHome(main);
        TestBackend.waitFor(() -> "+6.0".equals(text(row(later, 0), R.id.item_tv_home_ordamt)));
    }

    @Test
    public void anOrderShowsItsFieldsAndTimesAndItsRefundIsCheckedAgainstItsAmount() {
        Map<String, Object> o = order(1250, "02", "01");
        // Both stored timestamps are shown as month, day and time, with the year dropped.
        o.put("ordtime", "20240105093000");
        o.put("modifyTime", "20240106100500");
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        ListView list = main.findViewById(R.id.lv_home_ordlistview);
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.item_tv_home_ordamt).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(o.get("prdordNo"), toDetail.getStringExtra("ordno"));

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        View shown = detail.getWindow().getDecorView();
        TestBackend.waitFor(() -> "支付成功".equals(text(shown, R.id.tv_detail_status)));
        assertEquals("12.5", text(shown, R.id.tv_detail_prdamt));
        assertEquals("主扫_微信扫码", text(shown, R.id.tv_detail_paytype));
        assertEquals("小二便利店", text(shown, R.id.tv_detail_storeName));
        assertEquals("1月05日09:30:00", text(shown, R.id.tv_detail_createtime));
        assertEquals("1月06日10:05:00", text(shown, R.id.tv_detail_updatetime));

        TestBackend.click(detail, R.id.tv_actbar_tuikuan);
        TuikuanActivity refund = Robolectric.buildActivity(TuikuanActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("12.5", text(refund.getWindow().getDecorView(), R.id.tv_tuikuan_Allamount));
        // A lone "." is refused as no amount; 12.6 is refused because it exceeds the refundable
        // 12.5.
        TestBackend.type(refund, R.id.et_tuikuan_amount, ".");
        TestBackend.click(refund, R.id.tv_tuikuan_submit);
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
        TestBackend.type(refund, R.id.et_tuikuan_amount, "12.6");
        TestBackend.click(refund, R.id.tv_tuikuan_submit);
        assertEquals("退款金额不能大于订单可退金额", ShadowToast.getTextOfLatestToast());

        // For an order number the backend does not know, the refund button starts nothing.
        OrderDetailActivity unknown = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("ordno", "P0")).setup().get();
        TestBackend.click(unknown, R.id.tv_actbar_tuikuan);
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void theReportTabListsEveryOrderOpensOneAndLogoutDropsItsCache() {
        order(200, "02", "01");
        Map<String, Object> paid = order(1000, "02", "01");
        paid.put("refundAmt", "500");
        // The newest row shows up first, so the failed 3.0 order is row 0 and shows a failure text
        // in place of a refund.
        order(300, "03", "02");
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        TestBackend.click(main, R.id.ll_home_baobiao);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_report, MainActivity.navController.getCurrentDestination().getId());
        assertEquals("明细报表", text(main.getWindow().getDecorView(), R.id.tv_report_title));
        ListView list = main.findViewById(R.id.lv_report_ordlist);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("+3.0", text(row(list, 0), R.id.item_tv_report_ordamt));
        assertEquals("支付失败", text(row(list, 0), R.id.item_tv_report_refundamt));
        View paidRow = row(list, 1);
        // A refundAmt of 500 fen is shown as -5.0 with the refund mark.
        assertEquals("-5.0(退)", text(paidRow, R.id.item_tv_report_refundamt));
        assertEquals("主扫", text(paidRow, R.id.item_tv_report_paymethod));
        paidRow.findViewById(R.id.item_tv_report_ordamt).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(paid.get("prdordNo"), toDetail.getStringExtra("ordno"));
        // Reusing the refunded row as convertView for the 2.0 order shows that getView hides the
        // refund field again rather than keeping the old value.
        View recycled = list.getAdapter().getView(2, paidRow, list);
        assertEquals("+2.0", text(recycled, R.id.item_tv_report_ordamt));
        assertEquals(View.GONE, recycled.findViewById(R.id.item_tv_report_refundamt).getVisibility());

        assertNotNull(User.getDatacacheWithtime(context, "report"));
        logOut(main);
        // Logging out removes the report cache.
        assertNull(User.getDatacacheWithtime(context, "report"));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsFileFetchedForTheInstaller() throws Exception {
        String[] version = TestBackend.backend.data("version").get(0);
        // Makes the backend's version one step above the installed one, so the version check
        // offers an update.
        version[1] = Utils.getVersion(context) + ".1";
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        TestBackend.waitFor(() -> dialogOf(main) != null);
        AlertDialog offer = dialogOf(main);
        assertEquals("发现新版本 " + version[1], shadowOf(offer).getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_top_payzone).getVisibility());
        // This offer can be put off: its negative button is visible.
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        press(offer, DialogInterface.BUTTON_POSITIVE);
        Intent[] install = new Intent[1];
        // The download runs in the background; the install intent is polled for until it has been
        // started.
        TestBackend.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.pellarix.ysbei.fileprovider", install[0].getData().getAuthority());
        File apk = new File(context.getExternalFilesDir(null), Constant.APK_FILE_NAME + ".apk");
        // The downloaded file must match the stub file named at index 3 of the version row, byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files", version[3])), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theVersionRowsStateChoosesTheZonesAndAForcedUpdateCannotBePutOff() {
        String[] version = TestBackend.backend.data("version").get(0);
        version[1] = Utils.getVersion(context);
        // With the same version and index 2 at "0", the option zone shows, the pay zone is hidden
        // and no dialog appears.
        version[2] = "0";
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        TestBackend.waitFor(() -> main.findViewById(R.id.ll_top_optionzone).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_top_payzone).getVisibility());
        assertNull(dialogOf(main));

        // For example, a version of "1.0" becomes "2.0". With indexes 2 and 5 both at "1", the
        // offer appears without a negative button, and the pay zone shows.
        version[1] = String.valueOf(Double.valueOf(version[1]) + 1);
        version[2] = "1";
        version[5] = "1";
        reopenHome(main);
        TestBackend.waitFor(() -> dialogOf(main) != null);
        assertEquals(View.GONE, dialogOf(main).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_top_payzone).getVisibility());
    }

    @Test
    public void homeEntriesOpenTheirScreensAndTheVoiceChoicesAnswer() {
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        // Entries and screens are paired by index; two tiles lead to EquipActivity and two to
        // FastPayActivity.
        int[] entries = {R.id.ll_home_mapai, R.id.ll_home_shebei, R.id.tv_home_switch, R.id.ll_home_zhusao,
                R.id.ll_home_beisao, R.id.ll_home_shualian, R.id.ll_home_mobpay, R.id.ll_home_addstore,
                R.id.ll_home_settmode, R.id.ll_home_equip, R.id.ll_home_future};
        Class<?>[] screens = {WallQrcodeActivity.class, EquipActivity.class, StorelistActivity.class, ZhusaoActivity.class,
                BeisaoActivity.class, FastPayActivity.class, FastPayActivity.class, StoreGuideActivity.class,
                SettleModeActivity.class, EquipActivity.class, FutureActivity.class};
        Intent next = null;
        for (int i = 0; i < entries.length; i++) {
            TestBackend.click(main, entries[i]);
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The last tile's intent is built into a screen to check its action bar title.
        FutureActivity future = Robolectric.buildActivity(FutureActivity.class, next).setup().get();
        assertEquals("财富中心", future.getSupportActionBar().getTitle().toString());

        TestBackend.click(main, R.id.ll_home_borad);
        press(dialogOf(main), DialogInterface.BUTTON_POSITIVE);
        assertEquals("开启音箱提醒", ShadowToast.getTextOfLatestToast());
        // Clears the recorded dialogs so dialogOf finds the newly shown one and not the first.
        ShadowDialog.reset();
        TestBackend.click(main, R.id.ll_home_borad);
        press(dialogOf(main), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("关闭音箱提醒", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGatesAskForCertificationThenForAStore() throws Exception {
        TestBackend.register("13900000062", PWD, "赵六");
        // An uncertified user meets the certification gate, whose positive button opens
        // UserCertifyActivity.
        MainActivity main = TestBackend.logIn("13900000062", PWD);
        TestBackend.click(main, R.id.ll_home_zhusao);
        AlertDialog gate = dialogOf(main);
        assertEquals("用户未认证，请点确定完成实名认证", shadowOf(gate).getMessage().toString());
        press(gate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserCertifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logOut(main);
        TestBackend.register("13900000063", PWD, "钱七");
        TestBackend.certify("13900000063");
        MainActivity other = TestBackend.logIn("13900000063", PWD);
        // A certified user without a store meets the store gate instead, which leads to
        // StoreGuideActivity.
        TestBackend.click(other, R.id.ll_home_beisao);
        gate = dialogOf(other);
        assertEquals("尚未开通交易商户", shadowOf(gate).getTitle().toString());
        press(gate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(StoreGuideActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
