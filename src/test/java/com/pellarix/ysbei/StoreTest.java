/*
 * Tests opening a store on both forms, switching and managing stores, and the device and
 * code-plate lists, all under Robolectric against TestBackend. After each step the test reads the
 * backend's account data directly through stores() as well as the screens. Before each test, setUp
 * grants location, starts the backend, registers the account and certifies it. Helper methods act
 * as the user: photo feeds a PNG back as a camera or gallery result, pick chooses a row in a list
 * dialog by its text, and bankCard and place fill the sections both forms share. submit accepts
 * the success dialog. Activities are built one by one, so results are passed between them by hand.
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static com.pellarix.ysbei.TestBackend.click;
import static com.pellarix.ysbei.TestBackend.rows;
import static com.pellarix.ysbei.TestBackend.type;
import static com.pellarix.ysbei.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellarix.ysbei.activity.EquipActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.activity.MapLocateActivity;
import com.pellarix.ysbei.activity.StoreGuideActivity;
import com.pellarix.ysbei.activity.StoreManageActivity;
import com.pellarix.ysbei.activity.StoreOpenActivity;
import com.pellarix.ysbei.activity.StoreOpenCompayActivity;
import com.pellarix.ysbei.activity.StorelistActivity;
import com.pellarix.ysbei.activity.WallQrcodeActivity;
import com.pellarix.ysbei.activity.ZhusaoActivity;
import com.pellarix.ysbei.adapter.TermListAdapter;
import com.pellarix.ysbei.beans.BankItem;
import com.pellarix.ysbei.beans.TermItem;
import com.pellarix.ysbei.globle.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stores and devices: opening a store with both forms, switching and managing stores, devices, code plates. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Used by setUp and by every logIn in this class, so the stores() lookup always finds the same
     * account.
     */
    private static final String MOBILE = "13900000021", PWD = "abc123";

    @Before
    public void setUp() throws Exception {
        // the user lets the app use the device's location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is granted before the backend starts and before any activity exists, so no
        // screen ever sees it denied.
        TestBackend.start();
        TestBackend.register(MOBILE, PWD, "王小二");
        TestBackend.certify(MOBILE);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> stores() {
        // Returns the backend's own list, so a test's put() on one of its maps changes what the
        // backend sends back next.
        return (List<Map<String, Object>>) TestBackend.backend.accounts.get(MOBILE).get("stores");
    }

    /** The number of a store's terminal or plate as the stand-in assigned it (data.txt: two "01", then one "00"). */
    @SuppressWarnings("unchecked")
    private static Object terminalNo(int store, int i) {
        // store and i are indexes into the stores list and into that store's "terms" list.
        return ((List<Map<String, Object>>) stores().get(store).get("terms")).get(i).get("terminalNo");
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks the intent's target before building, so a wrong navigation fails here rather than
        // opening the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Takes a photo for the slot (camera, or a picture picked from the gallery) and hands it back. */
    private static void photo(Activity a, int id, boolean camera) throws Exception {
        // One file per slot id, so photos for different slots do not overwrite each other.
        File file = new File(a.getFilesDir(), "p" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 40 bitmap is small enough to be shown at its own size; the second-store test
            // checks that width of 64.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(a, id);
        // The slot opens a chooser dialog; the camera option and the gallery option lead to
        // different result intents.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.tv_take_photo : R.id.tv_take_pic).performClick();
        // The chooser started an activity for a result; its intent is reused to match the result
        // delivered below.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // A camera result carries the file path in the "image_path" extra, while a gallery result
        // carries a file Uri as its data.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, camera
                ? new Intent().putExtra("image_path", file.getPath()) : new Intent().setData(Uri.fromFile(file)));
    }

    private static Bitmap bitmap(Activity a, int id) {
        // Assumes the slot's ImageView holds a BitmapDrawable; any other drawable fails here with
        // a ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Picks the row showing the text in the list dialog shown under the tag. */
    private static void pick(Activity a, String tag, int listId, String text) {
        // The dialog's list fills in later, so the test polls until the row exists and then looks
        // it up again for its index.
        waitFor(() -> row(a, tag, listId, text) >= 0);
        int i = row(a, tag, listId, text);
        ((ListView) a.getFragmentManager().findFragmentByTag(tag).getView().findViewById(listId)).performItemClick(null, i, i);
        // The condition is always true, so this call matters only for what waitFor does besides
        // checking.
        waitFor(() -> true);
    }

    private static int row(Activity a, String tag, int listId, String text) {
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        // Returns -1 when the fragment is missing, its view is not yet created, or no row matches.
        ListView list = f == null || f.getView() == null ? null : f.getView().findViewById(listId);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String name = item instanceof BankItem ? ((BankItem) item).getBankName() : String.valueOf(item);
            // The text goes into the pattern as it is. For example, an item printed as "X{id=1,
            // provName=广东省}" matches "广东省", because "Name=广东省" is followed by "}".
            if (name.equals(text) || name.matches(".*Name=" + text + "[,}].*")) return i;
        }
        return -1;
    }

    /** The settlement card of page two: photo, number, bank, its province and city, branch, mobile. */
    private static void bankCard(Activity a, int photo, int cardNo, int bank, int area, int branch, int mobile) throws Exception {
        photo(a, photo, true);
        type(a, cardNo, "6222020000000099");
        click(a, bank);
        // The bank is picked first; then the province and the city are picked in turn from the
        // same "ProvCity" dialog, and pick waits for each level's row to appear.
        pick(a, "selectbank", R.id.lv_bankdialog, "中国工商银行");
        click(a, area);
        pick(a, "ProvCity", R.id.lv_provdialog, "广东省");
        pick(a, "ProvCity", R.id.lv_provdialog, "深圳市");
        click(a, branch);
        // The branch is chosen after the bank and its area have been set.
        pick(a, "selectbranch", R.id.lv_bankdialog, "中国工商银行深圳福田支行");
        type(a, mobile, "13900000099");
    }

    /** The device's location service gets a fix. */
    private static void fix(MapLocateActivity map) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        // The fix's time is set to now, so it is a current fix.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        // The map screen shows longitude before latitude, so 22.54 and 113.95 read "113.95,22.54".
        waitFor(() -> text(map, R.id.tv_locate_latlng).equals("113.95,22.54"));
    }

    /** The store's province, city and district, then its place from the device's location. */
    private static void place(Activity a, int area, int locate) {
        click(a, area);
        pick(a, "ProvCity", R.id.lv_provdialog, "广东省");
        pick(a, "ProvCity", R.id.lv_provdialog, "深圳市");
        // The store address goes three levels deep, to the district; the bank area in bankCard
        // stops at the city.
        pick(a, "ProvCity", R.id.lv_provdialog, "南山区");
        click(a, locate);
        ShadowActivity.IntentForResult toMap = shadowOf(a).getNextStartedActivityForResult();
        // The locate control must open the map screen for a result with request code 200.
        assertEquals(200, toMap.requestCode);
        MapLocateActivity map = open(MapLocateActivity.class, toMap.intent);
        Address found = new Address(Locale.CHINA);
        found.setLocality("深圳市");
        found.setAddressLine(0, "深圳市南山区科技园路1号");
        // The map's private mGeocoder field is reached by reflection, so the geocoder's answer is
        // set before the fix makes the screen look up the address.
        shadowOf((Geocoder) ReflectionHelpers.getField(map, "mGeocoder")).setFromLocation(List.of(found));
        fix(map);
        click(map, R.id.tv_locate_ok);
        assertTrue(map.isFinishing());
        // The map screen was built on its own, so its result code and intent are handed back to
        // the form by hand.
        shadowOf(a).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The locate field then shows the locality from the geocoder's address, not the full
        // address line.
        assertEquals("深圳市", text(a, locate));
    }

    /** Submits the last page and confirms the stand-in's message. */
    private static void submit(Activity a, int next) {
        click(a, next);
        // The submit answer arrives later, so the test polls for an alert dialog with the success
        // title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(done).getMessage().toString().contains("已开通"));
        // Accepting the dialog is what closes the form; the test then waits for the form to
        // finish.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void microMerchantOpensAStoreFromTheNoStoreDialog() throws Exception {
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        // With no store yet, this home tile shows a gate dialog instead of opening the cashier
        // screen.
        click(main, R.id.ll_home_zhusao);
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("尚未开通交易商户", shadowOf(gate).getTitle().toString());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        StoreGuideActivity guide = open(StoreGuideActivity.class, shadowOf(main).getNextStartedActivity());
        // the user lets the app take photos but not, this once, use the storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The storage permissions are set to show a rationale before the denied results are handed
        // to the guide screen.
        for (String storage : List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            shadowOf(guide.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        // The three results follow the order in which the guide asked for the permissions: camera
        // granted, both storage permissions denied.
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // No new alert dialog has appeared since the gate, so these denials open no dialog of
        // their own.
        assertEquals(gate, ShadowAlertDialog.getLatestAlertDialog());
        click(guide, R.id.tv_guide_open);
        // The same intent is used again later to reopen the form.
        Intent toForm = shadowOf(guide).getNextStartedActivity();

        StoreOpenActivity form = open(StoreOpenActivity.class, toForm);
        photo(form, R.id.iv_open_upload_idfront, true);
        photo(form, R.id.iv_open_upload_idrear, true);
        photo(form, R.id.iv_open_upload_idhold, true);
        type(form, R.id.et_open_ucert_name, "王小二");
        type(form, R.id.et_open_ucert_idno, "110105199001011234");
        type(form, R.id.et_open_start_time, "20200101");
        type(form, R.id.et_store_endtime, "20400101");
        click(form, R.id.btn_store_open_next);
        // The first back returns from page two to page one; the second back, on page one, closes
        // the form.
        click(form, R.id.btn_store_open_back);
        click(form, R.id.btn_store_open_back);
        assertTrue(form.isFinishing());

        StoreOpenActivity again = open(StoreOpenActivity.class, toForm);
        // The reopened form shows the identity number typed earlier, so page one's input outlives
        // the closed form.
        assertEquals("110105199001011234", text(again, R.id.et_open_ucert_idno));
        click(again, R.id.btn_store_open_next);
        bankCard(again, R.id.iv_open_upload_bankcard, R.id.et_open_cardno, R.id.ll_open_bankname,
                R.id.ll_open_bankprocity, R.id.ll_open_branch, R.id.et_open_bankmobile);
        click(again, R.id.btn_store_open_next);
        type(again, R.id.et_open_store_simplename, "小二便利店");
        click(again, R.id.text_open_store_catalog);
        place(again, R.id.ll_open_store_address, R.id.tv_open_mylocate);
        // The storefront photo comes from the gallery, to cover the Uri path; the other store
        // photos use the camera.
        photo(again, R.id.iv_store_upload_mentou, false);
        photo(again, R.id.iv_store_upload_cashin, true);
        photo(again, R.id.iv_store_upload_neijing, true);
        submit(again, R.id.btn_store_open_next);

        Map<String, Object> store = stores().get(0);
        // Exactly one store exists, and it is marked as the current one.
        assertEquals(1, stores().size());
        assertEquals(Boolean.TRUE, store.get("ischeck"));
        assertEquals("小二便利店", store.get("simpleName"));
        assertEquals("深圳市南山区科技园路1号", store.get("address"));
        assertEquals("440305", store.get("regionId"));
        // The stored address and latitude are the geocoder's address line and the fix's latitude,
        // kept as strings.
        assertEquals("22.54", store.get("latitude"));

        // Resuming home makes it load the stores again; once User.storeNumber is 1, the same tile
        // opens ZhusaoActivity instead of the gate.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> User.storeNumber == 1);
        click(main, R.id.ll_home_zhusao);
        assertEquals(ZhusaoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void individualBusinessOpensASecondStore() throws Exception {
        // The account already has a store, so this home tile leads straight to the guide, with no
        // gate dialog.
        TestBackend.openStore(MOBILE, "老店");
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        click(main, R.id.ll_home_addstore);
        StoreGuideActivity guide = open(StoreGuideActivity.class, shadowOf(main).getNextStartedActivity());
        click(guide, R.id.tv_guide_sect_geti);
        click(guide, R.id.tv_guide_open);
        StoreOpenCompayActivity form = open(StoreOpenCompayActivity.class, shadowOf(guide).getNextStartedActivity());

        photo(form, R.id.iv_compay_upload_idfront, true);
        photo(form, R.id.iv_company_upload_idrear, false);
        // The image picked from the gallery is still usable after it is shown, since its bitmap
        // was not recycled.
        assertFalse(bitmap(form, R.id.iv_company_upload_idrear).isRecycled());
        type(form, R.id.et_company_user_name, "王小二");
        type(form, R.id.et_company_user_idno, "110105199001011234");
        type(form, R.id.et_idcard_starttime, "20200101");
        type(form, R.id.et_idcard_endtime, "20400101");
        click(form, R.id.btn_compony_open_next);
        bankCard(form, R.id.iv_company_upload_bankcard, R.id.et_company_sett_carno, R.id.ll_company_bankname,
                R.id.ll_company_bankprocity, R.id.ll_company_branch, R.id.et_company_bankmobile);
        photo(form, R.id.iv_company_upload_bankrear, false);
        // The 64-pixel-wide picture is kept at its own width, unlike the 2000-pixel draft photo in
        // a later test.
        assertEquals(64, bitmap(form, R.id.iv_company_upload_bankrear).getWidth());
        click(form, R.id.btn_compony_open_next);
        photo(form, R.id.iv_compony_upload_llic, true);
        type(form, R.id.et_open_company_llicname, "深圳市王小二商贸商行");
        type(form, R.id.et_open_company_certcode, "92440300MA5F000001");
        type(form, R.id.et_compay_start_time, "20180101");
        type(form, R.id.et_compay_end_time, "20380101");
        type(form, R.id.et_company_regist_addr, "深圳市南山区科技园路1号");
        type(form, R.id.et_company_jingying_field, "日用百货零售");
        click(form, R.id.btn_compony_open_next);
        type(form, R.id.et_company_fullname, "深圳市王小二商贸商行");
        type(form, R.id.et_company_simple_name, "小二商行");
        click(form, R.id.btn_compony_open_next);
        // Submitting before an authorization is chosen is refused with a toast, and the form stays
        // on its page.
        assertEquals("请选择商户类型", ShadowToast.getTextOfLatestToast());
        click(form, R.id.txt_open_company_shouquan);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_auth_wexin).performClick();
        // Choosing the WeChat option fills the field with the option and the user's real name.
        assertEquals("微信授权:王小二实名微信授权", text(form, R.id.txt_open_company_shouquan));
        click(form, R.id.text_open_company_catalog);
        place(form, R.id.ll_company_aut_address, R.id.tv_open_company_mylocate);
        photo(form, R.id.iv_company_upload_mentou, true);
        photo(form, R.id.iv_company_upload_cashin, false);
        photo(form, R.id.iv_company_upload_neijing, true);
        // the first try meets a server that answers with an error page
        TestBackend.whileServerFails(() -> {
            click(form, R.id.btn_compony_open_next);
            waitFor(() -> "网络错误 请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast()));
        });
        submit(form, R.id.btn_compony_open_next);

        assertEquals(2, stores().size());
        Map<String, Object> store = stores().get(1);
        // Opening a second store makes the new one current and clears the flag on the old one.
        assertEquals(Boolean.FALSE, stores().get(0).get("ischeck"));
        assertEquals(Boolean.TRUE, store.get("ischeck"));
        // These values are what this form sends for the individual-business path.
        assertEquals("02", store.get("storeClass"));
        assertEquals("深圳市王小二商贸商行", store.get("fullName"));
        assertEquals("92440300MA5F000001", store.get("bzyllicCode"));
        assertEquals("2", store.get("authStatus"));
        assertEquals("深圳市南山区科技园路1号", store.get("address"));
    }

    /** Six stores, the last one current; the list shows five, then the sixth after load more. */
    private static ListView sixStores(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // Pages hold five rows: the first load shows five, and load more adds the sixth.
        waitFor(() -> rows(list) == 5);
        click(a, R.id.tv_item_loadmore);
        waitFor(() -> rows(list) == 6);
        return list;
    }

    private static MainActivity logInWithStores(int n) {
        // Stores are opened in order, 门店1 to 门店n, before login; the home test shows the last one,
        // 门店6, as current.
        for (int i = 1; i <= n; i++) TestBackend.openStore(MOBILE, "门店" + i);
        return TestBackend.logIn(MOBILE, PWD);
    }

    @Test
    public void homeSwitchesToAnotherStore() {
        MainActivity main = logInWithStores(6);
        assertEquals("门店6", text(main, R.id.tv_home_simpname));
        // Changed on the backend before the switch, so the test can see these values copied into
        // User when store index 1 becomes current.
        stores().get(1).put("settMode", "D0");
        stores().get(1).put("accCardno", "6222020000000002");
        click(main, R.id.tv_home_switch);
        StorelistActivity storeList = open(StorelistActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = sixStores(storeList, R.id.lv_user_store_slimlist);
        assertEquals("门店6", text(TestBackend.row(list, 5), R.id.tv_item_storeslim_simplename));

        // Row 1 holds 门店2; tapping its check switches to it and closes the list.
        TestBackend.row(list, 1).findViewById(R.id.item_storeslim_check).performClick();
        waitFor(storeList::isFinishing);
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("D0", User.settleMode);
        assertEquals("6222020000000002", User.accCardno);
        assertEquals(Boolean.TRUE, stores().get(1).get("ischeck"));
        assertEquals(Boolean.FALSE, stores().get(5).get("ischeck"));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_my);
        // Leaving the home tab and coming back rebuilds home, which then shows the new store's
        // name.
        nav.setSelectedItemId(R.id.navigation_home);
        waitFor(() -> main.findViewById(R.id.tv_home_simpname) != null);
        assertEquals("门店2", text(main, R.id.tv_home_simpname));
    }

    @Test
    public void myStoresShowDetailsSetModeAndCurrentStore() {
        MainActivity main = logInWithStores(6);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_my);
        waitFor(() -> main.findViewById(R.id.tv_my_mystore) != null);
        click(main, R.id.tv_my_mystore);
        StoreManageActivity manage = open(StoreManageActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = sixStores(manage, R.id.lv_user_store_list);

        View first = TestBackend.row(list, 0);
        // A row's details stay collapsed until its title is tapped.
        assertEquals(View.GONE, first.findViewById(R.id.ll_item_store_content).getVisibility());
        first.findViewById(R.id.ll_item_store_titlezone).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_item_store_content).getVisibility());
        assertEquals("开户完成", text(first, R.id.item_tv_store_status));

        first.findViewById(R.id.item_tv_store_settlMode).performClick();
        // Accepting the dialog sets the store to D0; the list then reloads to its first page of
        // five and shows the new label in row 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "D0".equals(stores().get(0).get("settMode")));
        waitFor(() -> rows(list) == 5
                && "D0结算（不支持退款）".equals(text(TestBackend.row(list, 0), R.id.item_tv_store_settlMode)));
        assertEquals("D0结算", ShadowToast.getTextOfLatestToast());

        // Making row 2 current sets its flag on the backend and gives its icon the checked image,
        // while store index 5 loses its flag.
        TestBackend.row(list, 2).findViewById(R.id.item_iv_store_check).performClick();
        waitFor(() -> Boolean.TRUE.equals(stores().get(2).get("ischeck")));
        waitFor(() -> rows(list) == 5 && R.mipmap.checked == shadowOf(((ImageView) TestBackend.row(list, 2)
                .findViewById(R.id.item_iv_store_check)).getDrawable()).getCreatedFromResId());
        assertEquals(Boolean.FALSE, stores().get(5).get("ischeck"));

        click(manage, R.id.ll_store_addzone);
        // The add zone on the manage screen opens the guide, as home's add-store tile does.
        assertEquals(StoreGuideActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void devicesListTheCashierTerminalsFivePerPage() {
        MainActivity main = logInWithStores(3);
        click(main, R.id.ll_home_shebei);
        EquipActivity equip = open(EquipActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = equip.findViewById(R.id.lv_equip_listview);
        waitFor(() -> rows(list) == 5);
        click(equip, R.id.tv_item_loadmore);
        waitFor(() -> rows(list) == 6);
        View row = TestBackend.row(list, 5);
        // The sixth row is the item at index 1 in the third store's "terms" list, shown with that
        // store's name.
        assertEquals(terminalNo(2, 1), text(row, R.id.tv_item_wallcode_deviceid));
        assertEquals("门店3", text(row, R.id.tv_item_wallcode_storename));
    }

    @Test
    public void wallCodesListTheStoresCodePlates() {
        MainActivity main = logInWithStores(2);
        click(main, R.id.ll_home_mapai);
        WallQrcodeActivity plates;
        // The backend's monitor is held while the screen opens and the no-data panel is tapped, so
        // its answer can only come after the tap.
        synchronized (TestBackend.backend) { // the stand-in answers once the user has tapped the no-data panel
            plates = open(WallQrcodeActivity.class, shadowOf(main).getNextStartedActivity());
            click(plates, R.id.ll_wallcode_nodata);
        }
        ListView list = plates.findViewById(R.id.lv_wallcode_listview);
        waitFor(() -> rows(list) == 2);
        // After two rows appear, the test waits one more second and checks that the count is still
        // two, with the footer saying that nothing more is left.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(2, rows(list));
        View row = TestBackend.row(list, 1);
        assertEquals(terminalNo(1, 2), text(row, R.id.tv_item_wallcode_deviceid));
        assertEquals("门店2", text(row, R.id.tv_item_wallcode_storename));
        assertEquals("没有更多了!", text(plates, R.id.tv_item_loadmore));
    }

    @Test
    public void tappingTheCurrentStoreKeepsItAndTheListSaysWhenAllAreLoaded() {
        MainActivity main = logInWithStores(6);
        click(main, R.id.tv_home_switch);
        StorelistActivity storeList = open(StorelistActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = sixStores(storeList, R.id.lv_user_store_slimlist);
        click(storeList, R.id.tv_item_loadmore);
        // Load more after all six rows are in shows the all-loaded toast.
        assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
        // Tapping the store that is already current closes the list without a switch toast, and
        // the backend keeps the same store current.
        TestBackend.row(list, 5).findViewById(R.id.item_storeslim_check).performClick();
        assertTrue(storeList.isFinishing());
        assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, stores().get(5).get("ischeck"));
    }

    @Test
    public void aDraftsPhotosComeBackScaledDownOnBothForms() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(2000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Saves a 2000 by 10 image as the "b1" draft photo, which both forms read back into their
        // ID-front slot.
        User.SaveOpenStoreCache(RuntimeEnvironment.getApplication(), "b1", big.getPath());
        StoreOpenActivity micro = Robolectric.buildActivity(StoreOpenActivity.class).setup().get();
        // Both forms show the draft at a width of 1000, half the saved width of 2000.
        assertEquals(1000, bitmap(micro, R.id.iv_open_upload_idfront).getWidth());
        StoreOpenCompayActivity company = Robolectric.buildActivity(StoreOpenCompayActivity.class).setup().get();
        assertEquals(1000, bitmap(company, R.id.iv_compay_upload_idfront).getWidth());
    }

    @Test
    public void aTerminalsBoxKeepsItsOwnStateWhenItsRowViewIsReused() {
        ArrayList<TermItem> terms = new ArrayList<>();
        for (String no : List.of("T01", "T02")) {
            TermItem term = new TermItem();
            term.setTermNo(no);
            terms.add(term);
        }
        TermListAdapter adapter = new TermListAdapter(RuntimeEnvironment.getApplication(), terms);
        adapter.setOnItemClickListener(termNo -> { });
        // One row view is reused for both positions, as a ListView does when scrolling.
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.item_term_content).performClick();
        // Binding the checked row view to position 1 shows it unchecked, and binding it back to 0
        // shows it checked, so the box state follows the item and not the view.
        assertFalse(((CheckBox) adapter.getView(1, row, null).findViewById(R.id.item_tv_checkbox)).isChecked());
        assertTrue(((CheckBox) adapter.getView(0, row, null).findViewById(R.id.item_tv_checkbox)).isChecked());
    }

    @Test
    public void placeWaitsForAFixAndTakesATypedAddressWhenTheGeocoderHasNone() {
        MapLocateActivity map = Robolectric.buildActivity(MapLocateActivity.class).setup().get();
        // Confirming before any fix only shows the waiting toast.
        click(map, R.id.tv_locate_ok);
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
        fix(map);
        click(map, R.id.tv_locate_ok);
        // No geocoder answer was set, so after the fix the screen asks for a typed address.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        type(map, R.id.et_locate_address, "科技园路1号");
        click(map, R.id.tv_locate_ok);
        Intent place = shadowOf(map).getResultIntent();
        assertEquals("科技园路1号", place.getStringExtra("address"));
        // The result carries the typed address and the fix's longitude as strings.
        assertEquals("113.95", place.getStringExtra("longitude"));
    }
}
