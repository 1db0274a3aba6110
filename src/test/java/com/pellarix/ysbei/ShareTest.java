/*
 * Robolectric tests for the share tab and the screens it opens: profit records, bonus pool,
 * allocation, invitations, bonus log, member drill-down, agent levels and withdrawals. setUp
 * builds the invite tree and the orders in TestBackend that every asserted figure comes from.
 * clickTo performs a click, runs the main looper and checks which activity was started; open
 * builds that activity from the intent, and shareTab logs in and selects the tab first. Several
 * tests hold TestBackend.backend's monitor while screens send requests and take more clicks, so
 * the replies arrive late and overlap. settle then lets stale replies land and checks that the
 * list still ends with the expected count.
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pellarix.ysbei.activity.ApplyBonusActivity;
import com.pellarix.ysbei.activity.CapitaAllocRecdActivity;
import com.pellarix.ysbei.activity.CapitaPolicyActivity;
import com.pellarix.ysbei.activity.CapitaPoolActivity;
import com.pellarix.ysbei.activity.CaptiaAllocActivity;
import com.pellarix.ysbei.activity.CashDeposActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.activity.MarketWebActivity;
import com.pellarix.ysbei.activity.MembUpgradActivity;
import com.pellarix.ysbei.activity.MyAgentActivity;
import com.pellarix.ysbei.activity.MyBonuActivity;
import com.pellarix.ysbei.activity.SettleCardActivity;
import com.pellarix.ysbei.activity.ShareActivity;
import com.pellarix.ysbei.activity.ShareBenefitActivity;
import com.pellarix.ysbei.activity.ShareMemberActivity;
import com.pellarix.ysbei.activity.ShareQRcodeActivity;
import com.pellarix.ysbei.activity.TxRecordActivity;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share tab and its screens. The user (USER) invited A and B, A invited C. A paid 3000 yuan,
 * B ten times 100, C 1000: by the stand-in's rule the user earns 15 yuan credited from A, 5 pending
 * from B and 2 pending from C (C's leader bonus), A earns 5 pending from C.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String USER = "13900000101", A = "13900000102", B = "13900000103", C = "13900000104", PWD = "abc123";
    /**
     * Ids of the two lists most tests read: the tab's profit records and the members list.
     */
    private static final int RECORDS = R.id.lv_fshare_records, MEMBERS = R.id.lv_sharemem_listview;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Reassigned before any screen starts. The poster test compares the decoded QR text
        // against this same field.
        Urls.SHARE_URL = Urls.IMG_URL;
        TestBackend.register(USER, PWD, "王大海");
        TestBackend.certify(USER);
        // Inviters must join before their invitees, because join reads the inviter's inviteCode
        // from the backend.
        join(A, "李小红", USER);
        join(B, "张三", USER);
        join(C, "赵六", A);
        // Amounts are in fen: 300000 is A's 3000 yuan, and ten orders of 10000 make B's 1000.
        order(A, 300000);
        for (int i = 0; i < 10; i++) order(B, 10000);
        order(C, 100000);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static Map<String, Object> account(String mobile) {
        return TestBackend.backend.accounts.get(mobile);
    }

    private static void join(String mobile, String name, String inviter) throws Exception {
        // Certify and openStore follow registration because order places each member's orders in
        // their first store.
        TestBackend.register(mobile, PWD, name, (String) account(inviter).get("inviteCode"));
        TestBackend.certify(mobile);
        TestBackend.openStore(mobile, name + "的店");
    }

    @SuppressWarnings("unchecked")
    private static void order(String mobile, long fen) {
        Object store = ((List<Map<String, Object>>) account(mobile).get("stores")).get(0).get("storeId");
        // Every order uses the same fixed card number and codes; only the amount and the payer
        // differ.
        TestBackend.backend.addOrder((String) account(mobile).get("custId"), (String) store, fen, "04", "00", "6222020000000001", "商品", "01");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> withdrawals() {
        // Falls back to an empty list while no withdrawal exists yet, so isEmpty checks work
        // before the first request.
        return (List<Map<String, Object>>) account(USER).getOrDefault("withdrawals", List.of());
    }

    private static MainActivity shareTab(String mobile) {
        MainActivity main = TestBackend.logIn(mobile, PWD);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_share);
        // The tab's fragment inflates after the selection, so the test waits for the records list
        // to exist.
        TestBackend.waitFor(() -> main.findViewById(RECORDS) != null);
        return main;
    }

    private static Intent clickTo(Activity from, View view, Class<?> screen) {
        view.performClick();
        // Runs the tasks posted by the click before reading which activity was started.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click opened a different screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        return Robolectric.buildActivity(screen, clickTo(from, from.findViewById(id), screen)).setup().get();
    }

    private static ShareMemberActivity members(int count) {
        ShareActivity share = open(shareTab(USER), R.id.tv_fshare_invite, ShareActivity.class);
        ShareMemberActivity members = open(share, R.id.ll_share_invitenum, ShareMemberActivity.class);
        // Waits for count rows because the members list loads asynchronously.
        TestBackend.waitFor(() -> rows(members, MEMBERS) == count);
        return members;
    }

    private static ApplyBonusActivity applyBonus() {
        CapitaPoolActivity pool = open(shareTab(USER), R.id.tv_fshare_pool, CapitaPoolActivity.class);
        ApplyBonusActivity apply = open(pool, R.id.tv_cappt_subapply, ApplyBonusActivity.class);
        // The withdrawal fee text appears only once the screen's data has loaded, so the test uses
        // it as a ready signal.
        TestBackend.waitFor(() -> "2.0元/笔(代扣税率6%)".equals(text(apply, R.id.f_sy_tv_txfee)));
        return apply;
    }

    private static int rows(Activity activity, int listId) {
        return TestBackend.rows(activity.findViewById(listId));
    }

    private static View row(Activity activity, int listId, int position) {
        return TestBackend.row(activity.findViewById(listId), position);
    }

    private static void loadMore(Activity activity, int listId) {
        // The load-more footer sits just past the last data row: with 10 rows loaded, row 10 is
        // the footer.
        row(activity, listId, rows(activity, listId)).findViewById(R.id.tv_item_loadmore).performClick();
    }

    /** Waits for the list to fill, then gives any later reply time to arrive and checks the list holds count rows. */
    private static void settle(Activity activity, int listId, int count) throws InterruptedException {
        TestBackend.waitFor(() -> rows(activity, listId) >= count);
        // The pause lets a reply to an earlier request arrive. Idling the looper applies it, so an
        // extra or stale page would change the count.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(count, rows(activity, listId));
    }

    private static void toast(String text) {
        // Toasts raised by backend replies come asynchronously, so the test waits instead of
        // asserting at once.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profitRecordsShowTheUsersEarningsInEachSort() {
        MainActivity main = shareTab(USER);
        // Twelve records: one for A's order, one for each of B's ten and one for C's. C's order
        // came last, so its 2.0 leader bonus is newest, and A's 15.0 is oldest.
        TestBackend.waitFor(() -> rows(main, RECORDS) == 12);
        View newest = row(main, RECORDS, 0), oldest = row(main, RECORDS, 11);
        assertEquals("+2.0", text(newest, R.id.tv_record_amount));
        assertEquals("领导成就奖 赵六\n(待入账)", text(newest, R.id.tv_record_notice));
        assertEquals("+15.0", text(oldest, R.id.tv_record_amount));
        assertEquals("邀新奖励 李小红", text(oldest, R.id.tv_record_notice));

        TestBackend.click(main, R.id.tv_fshare_day);
        TestBackend.waitFor(() -> rows(main, RECORDS) == 1);
        // The day view folds them into one row: 22.0 earned in all (15 + 5 + 2), of which 15.0 is
        // credited.
        assertEquals("+22.0\n+15.0", text(row(main, RECORDS, 0), R.id.tv_record_amount));
        TestBackend.click(main, R.id.tv_fshare_month);
        // The month view also writes its cache, and the wait covers both the row and the cache
        // entry.
        TestBackend.waitFor(() -> rows(main, RECORDS) == 1 && User.getDatacacheWithtime(main, "sharemonth") != null);
        View month = row(main, RECORDS, 0);
        assertEquals("收益\n收益入账", text(month, R.id.tv_record_notice));
        // The title is the current year, taken from the backend's clock.
        assertEquals(backend.Backend.now().substring(0, 4), text(month, R.id.tv_record_title));
        // The bill and day views cached their replies too.
        for (String sort : new String[]{"bill", "day"}) assertNotNull(User.getDatacacheWithtime(main, "share" + sort));
    }

    @Test
    public void bonusPoolShowsItsFiguresAndOpensItsScreens() {
        CapitaPoolActivity pool = open(shareTab(USER), R.id.tv_fshare_pool, CapitaPoolActivity.class);
        TestBackend.waitFor(() -> text(pool, R.id.tv_cap_totalprof).length() > 0);
        // 22.0 is the user's total earnings, and 15.0 is the credited part, now held as deposit.
        assertEquals("22.0", text(pool, R.id.tv_cap_totalprof));
        assertEquals("27", text(pool, R.id.tv_capt_poolamt));
        assertEquals("15.0", text(pool, R.id.tv_capt_deposite));
        assertEquals("0.0", text(pool, R.id.tv_capt_applyamt));
        assertEquals("vip商户", text(pool, R.id.tv_cappool_cashlevel));
        clickTo(pool, pool.findViewById(R.id.tv_cappt_subapply), ApplyBonusActivity.class);
        clickTo(pool, pool.findViewById(R.id.tv_capta_myshare), ShareMemberActivity.class);
        clickTo(pool, pool.findViewById(R.id.tv_capta_txrecord), TxRecordActivity.class);

        // A VIP merchant has no agent rights. The dialog's positive button opens the web page with
        // the user's custId.
        TestBackend.click(pool, R.id.tv_capta_myallocat);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无代理商权限", shadowOf(dialog).getTitle().toString());
        Intent web = clickTo(pool, dialog.getButton(DialogInterface.BUTTON_POSITIVE), MarketWebActivity.class);
        assertEquals("http://app.portal.example/getcash/index.html?custId=" + account(USER).get("custId"), web.getStringExtra("url"));
    }

    @Test
    public void allocationShowsThePoolTheRankAndPagesAllRecords() throws Exception {
        // Raising cashLevel turns the pool label into agent and lets the allocation screen open.
        account(USER).put("cashLevel", "1");
        CapitaPoolActivity pool = open(shareTab(USER), R.id.tv_fshare_pool, CapitaPoolActivity.class);
        TestBackend.waitFor(() -> "代理商".equals(text(pool, R.id.tv_cappool_cashlevel)));
        CaptiaAllocActivity alloc = open(pool, R.id.tv_capta_myallocat, CaptiaAllocActivity.class);
        TestBackend.waitFor(() -> rows(alloc, R.id.lv_capita_weihtrec_list) == 5 && rows(alloc, R.id.lv_capita_alloc_inclist) == 2);
        assertEquals("27", text(alloc, R.id.tv_alloc_capitapoolamt));
        // 81.48% equals 22 / 27 rounded to two decimals, using the pool figure shown above.
        assertEquals("81.48%", text(alloc, R.id.tv_alloc_mypriratio));
        // Two direct invitees joined this month: A and B.
        assertEquals("2", text(alloc, R.id.tv_thismonth_newuser));
        assertEquals("1", text(alloc, R.id.tv_thismonth_myrank));
        View top = row(alloc, R.id.lv_capita_alloc_inclist, 0);
        // The rank row masks the mobile to its last four digits: 13900000101 shows as *0101.
        assertEquals("王大海(*0101)", text(top, R.id.tv_item_caprank_custname));
        assertEquals("2户", text(top, R.id.tv_item_caprank_innumb));
        assertEquals("领导成就奖", text(row(alloc, R.id.lv_capita_weihtrec_list, 0), R.id.tv_item_cap_recordtype));

        CapitaAllocRecdActivity records;
        // While the monitor is held, the records screen sends its first load and a second one from
        // the empty-panel tap. settle then checks that the late replies leave one page of 10, not
        // two.
        synchronized (TestBackend.backend) { // the stand-in answers no call while this is held
            records = open(alloc, R.id.tv_capta_morerecord, CapitaAllocRecdActivity.class);
            TestBackend.click(records, R.id.ll_captrec_nodata);
        }
        settle(records, R.id.lv_capita_reclistview, 10);
        loadMore(records, R.id.lv_capita_reclistview);
        // A second load-more tap is expected to raise the all-loaded toast. The list then ends at
        // 12, with the oldest 15 as the last row.
        loadMore(records, R.id.lv_capita_reclistview);
        assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
        TestBackend.waitFor(() -> rows(records, R.id.lv_capita_reclistview) == 12);
        assertEquals("+15", text(row(records, R.id.lv_capita_reclistview, 11), R.id.tv_item_cap_recamt));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteFriendsShowsBothTabsAndOpensBonusLogAndPoster() throws Exception {
        ShareActivity share = open(shareTab(USER), R.id.tv_fshare_invite, ShareActivity.class);
        // The default invite tab lists two rows. The done tab shows only A, with 100.0%.
        TestBackend.waitFor(() -> rows(share, R.id.lv_ushare_list) == 2);
        assertEquals("22元", text(share, R.id.tv_share_bonusamt));
        assertEquals("15元", text(share, R.id.tv_share_accAmount));
        assertEquals("赵六", text(row(share, R.id.lv_ushare_list, 0), R.id.tv_item_user_name));
        assertEquals("5.0元", text(row(share, R.id.lv_ushare_list, 1), R.id.tv_item_user_shouyi_amount));
        TestBackend.click(share, R.id.tv_invit_sort_done);
        TestBackend.waitFor(() -> rows(share, R.id.lv_ushare_list) == 1);
        assertEquals("李小红", text(row(share, R.id.lv_ushare_list, 0), R.id.tv_item_user_name));
        assertEquals("100.0%", text(row(share, R.id.lv_ushare_list, 0), R.id.tv_item_user_percent));
        // The done tab's reply is cached under shareInit02.
        assertNotNull(User.getDatacacheWithtime(share, "shareInit02"));

        MyBonuActivity log = open(share, R.id.ll_share_mybonus, MyBonuActivity.class);
        // The bonus log pages five rows at a time.
        TestBackend.waitFor(() -> rows(log, R.id.lv_mybonu_list) == 5);
        loadMore(log, R.id.lv_mybonu_list);
        TestBackend.waitFor(() -> rows(log, R.id.lv_mybonu_list) == 10);
        TestBackend.click(log, R.id.tv_mybonu_sort_done);
        TestBackend.waitFor(() -> rows(log, R.id.lv_mybonu_list) == 1);
        clickTo(share, share.findViewById(R.id.ll_share_myaccamt), ApplyBonusActivity.class);

        ShareQRcodeActivity poster = open(share, R.id.iv_share_invite, ShareQRcodeActivity.class);
        // NATIVE graphics mode makes Robolectric render real pixels, which the ZXing reader below
        // needs to decode the poster's QR code.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.iv_invite_qrcode)).getDrawable()).getBitmap();
        // Copies the ARGB pixels into an array so ZXing can binarize and decode them.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(Urls.SHARE_URL + "index.html?invitecode=" + account(USER).get("inviteCode"), qr);
        TestBackend.click(poster, R.id.btn_invite_saveqrcode);
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        File saved = poster.getExternalFilesDir(null);
        // Walks up from the app's external files directory until the path no longer contains
        // /Android, reaching the storage root that holds Pictures.
        do saved = saved.getParentFile(); while (saved.getPath().contains("/Android"));
        assertTrue(new File(saved, "Pictures/invitcode.jpg").isFile());
    }

    @Test
    public void bonusLogKeepsToItsTabAndPageAndCachesTheFirstPage() throws Exception {
        ShareActivity share = open(shareTab(USER), R.id.tv_fshare_invite, ShareActivity.class);
        MyBonuActivity log, again;
        // Opens the log and switches to the done tab before any reply arrives, so the first tab's
        // five rows must not show up under the done tab.
        synchronized (TestBackend.backend) { // the stand-in answers no call while this is held
            log = open(share, R.id.ll_share_mybonus, MyBonuActivity.class);
            TestBackend.click(log, R.id.tv_mybonu_sort_done);
        }
        settle(log, R.id.lv_mybonu_list, 1);
        // Taps the empty panel to reload before any reply, so two first-page requests overlap.
        // settle expects one page of 5, not 10.
        synchronized (TestBackend.backend) {
            again = open(share, R.id.ll_share_mybonus, MyBonuActivity.class);
            TestBackend.click(again, R.id.ll_mybonus_nodata);
        }
        settle(again, R.id.lv_mybonu_list, 5);
        loadMore(again, R.id.lv_mybonu_list);
        TestBackend.waitFor(() -> rows(again, R.id.lv_mybonu_list) == 10);
        // The third opening shows the cached first page of 5 at once, not the 10 loaded by paging,
        // and the test asserts this without waiting.
        MyBonuActivity cached = open(share, R.id.ll_share_mybonus, MyBonuActivity.class);
        assertEquals(5, rows(cached, R.id.lv_mybonu_list));
        assertEquals("赵六", text(row(cached, R.id.lv_mybonu_list, 0), R.id.tv_item_user_name));
    }

    @Test
    public void membersPageDrillDownAndTakeABonusWithoutBlockingLoadMore() throws Exception {
        // Nine more direct invitees give the user 11 members: a first page of 10 and one more
        // after load-more.
        for (int i = 0; i < 9; i++) TestBackend.register("1390000020" + i, PWD, "会员" + i, (String) account(USER).get("inviteCode"));
        ShareActivity share = open(shareTab(USER), R.id.tv_fshare_invite, ShareActivity.class);
        ShareMemberActivity members;
        // The open and the reload tap both send a first-page request before any reply. settle
        // checks the list still holds just 10 rows.
        synchronized (TestBackend.backend) { // the stand-in answers no call while this is held
            members = open(share, R.id.ll_share_invitenum, ShareMemberActivity.class);
            TestBackend.click(members, R.id.ll_sharemem_nodata);
        }
        settle(members, MEMBERS, 10);
        View first = row(members, MEMBERS, 0);
        // The member's mobile is masked to its first three and last four digits: 13900000102 shows
        // as 139****0102.
        assertEquals("李小红(139****0102)", text(first, R.id.tv_item_share_name));
        assertEquals("3000.00", text(first, R.id.tv_item_share_amout));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_item_mybonus).getVisibility());
        row(members, MEMBERS, 1).findViewById(R.id.iv_item_gochild).performClick();
        settle(members, MEMBERS, 10);
        // Claiming A's bonus shows the 15.00 yuan from A's order and records A's custId in
        // bonuDone.
        first.findViewById(R.id.tv_item_mybonus).performClick();
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("获得奖励15.00元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(List.of(account(A).get("custId")), account(USER).get("bonuDone"));
        // Load-more must still work after the bonus request, bringing the list to 11.
        loadMore(members, MEMBERS);
        TestBackend.waitFor(() -> rows(members, MEMBERS) == 11);

        // Drilling into A lists only C and changes the title. The turn-up button returns to the
        // user's first page of 10.
        row(members, MEMBERS, 0).findViewById(R.id.iv_item_gochild).performClick();
        TestBackend.waitFor(() -> rows(members, MEMBERS) == 1);
        assertEquals("李小红的分享", text(members, R.id.tv_actbar_share_title));
        assertEquals("赵六(139****0104)", text(row(members, MEMBERS, 0), R.id.tv_item_share_name));
        TestBackend.click(members, R.id.tv_actbar_turnup);
        TestBackend.waitFor(() -> rows(members, MEMBERS) == 10);
        assertEquals("我的分享", text(members, R.id.tv_actbar_share_title));
    }

    private static MyAgentActivity agentOfA() {
        // Without extra registrations the user has two members, A and B, with A in row 0.
        ShareMemberActivity members = members(2);
        Intent toAgent = clickTo(members, row(members, MEMBERS, 0).findViewById(R.id.iv_item_agent_detail), MyAgentActivity.class);
        assertEquals(account(A).get("custId"), toAgent.getStringExtra("targetId"));
        return agent(toAgent);
    }

    private static MyAgentActivity agent(Intent intent) {
        MyAgentActivity agent = Robolectric.buildActivity(MyAgentActivity.class, intent).setup().get();
        // The cap text shows the user's own share of 0.6 and appears only after the screen has
        // loaded, so it serves as a ready signal.
        TestBackend.waitFor(() -> "(不大于我的分润:0.6)".equals(text(agent, R.id.tv_myage_pfundamt)));
        return agent;
    }

    private static void setLevel(MyAgentActivity agent, int role, int upgrade, String fund, String smFund) {
        TestBackend.click(agent, role);
        TestBackend.click(agent, upgrade);
        // The settings panel must be visible after the upgrade tap, or the typed shares would go
        // nowhere.
        assertEquals(View.VISIBLE, agent.findViewById(R.id.ll_myage_upsetting).getVisibility());
        TestBackend.type(agent, R.id.et_mayage_fundamt, fund);
        TestBackend.type(agent, R.id.et_mayage_smfundamt, smFund);
        TestBackend.click(agent, R.id.upage_submit);
    }

    @Test
    public void agentLevelIsSetWithinTheUsersOwnShares() {
        MyAgentActivity agent = agentOfA();
        assertEquals("VIP用户", text(agent, R.id.tv_myage_userrole));
        // 0.5 and 0.2 are both under the user's 0.6, so the level is saved and A's custLevel
        // becomes 2.
        setLevel(agent, R.id.cb_myage_role_2, R.id.tv_myage_upgrad_2, "0.5", "0.2");
        toast("设置成功");
        assertEquals("2", account(A).get("custLevel"));

        // Reopens with the same intent, so the saved role and both shares are read back from the
        // backend.
        MyAgentActivity again = agent(agent.getIntent());
        assertEquals("代理商", text(again, R.id.tv_myage_userrole));
        assertEquals("0.5", text(again, R.id.et_mayage_fundamt));
        assertEquals("0.2", text(again, R.id.et_mayage_smfundamt));
    }

    @Test
    public void sharesAboveTheUsersOwnOrNotANumberAreRefused() {
        MyAgentActivity agent = agentOfA();
        // 0.7 exceeds the user's own 0.6, and the backend's refusal arrives as a toast.
        setLevel(agent, R.id.cb_myage_role_1, R.id.tv_myage_upgrad_1, "0.7", "0.2");
        toast("分润不能大于我的分润");
        // A lone dot is refused on the screen before any request, so the toast is checked without
        // waiting.
        setLevel(agent, R.id.cb_myage_role_1, R.id.tv_myage_upgrad_1, ".", "0.2");
        assertEquals("请输入大于0的数字，且最多一位小数!", ShadowToast.getTextOfLatestToast());
        assertNull(account(A).get("custLevel"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withdrawalToAnotherCardLowersTheBalanceAndShowsInTheRecords() {
        ((List<Map<String, Object>>) account(USER).get("cards")).add(new HashMap<>(Map.of("use", "settle", "cardNo", "6228480000000002", "bankName", "中国农业银行")));
        ApplyBonusActivity apply = applyBonus();
        assertEquals("6222020000000001", text(apply, R.id.tv_settcard_no));
        Intent toCards = clickTo(apply, apply.findViewById(R.id.tv_select_settcard), SettleCardActivity.class);
        // Stands in for the card list's reply, using the cardNo and bankName extras the screen
        // reads.
        shadowOf(apply).receiveResult(toCards, Activity.RESULT_OK, new Intent().putExtra("cardNo", "6228480000000002").putExtra("bankName", "中国农业银行"));
        assertEquals("中国农业银行", text(apply, R.id.tv_settbank_name));
        TestBackend.click(apply, R.id.tv_sys_bonus);
        // The sub-account's balance is the 15.0 credited from A, and withdraw-all fills in that
        // amount.
        assertEquals("15.0", text(apply, R.id.f_sy_tv_keti_amount));
        TestBackend.click(apply, R.id.f_sy_tv_keti_txall);
        TestBackend.click(apply, R.id.btn_apply_submit);
        toast("提现申请已受理，预计2小时内到账");
        assertEquals("6228480000000002", withdrawals().get(0).get("cardNo"));
        assertEquals("1210", withdrawals().get(0).get("netrecamt"));
        // After the withdrawal, the refreshed wallet reports a zero deposit.
        TestBackend.waitFor(() -> "0".equals(User.depositeNewer));

        TxRecordActivity records = open(apply, R.id.tv_actbar_tixian, TxRecordActivity.class);
        TestBackend.waitFor(() -> rows(records, R.id.lv_tx_listview) == 1);
        View row = row(records, R.id.lv_tx_listview, 0);
        assertEquals("+15.0", text(row, R.id.tv_tx_amount));
        assertEquals("成功", text(row, R.id.tv_tx_status));
        // The card appears as its last four digits in brackets: 6228480000000002 shows as [0002].
        assertEquals("[0002]", text(row, R.id.tv_item_txcardno));
    }

    @Test
    public void aNewRangeAndAPageWithABrokenWithdrawalKeepTheListInStep() {
        // Twelve withdrawals: an older one without casDesc, which the page must still render, and
        // eleven on consecutive days after it.
        List<Map<String, Object>> all = new ArrayList<>(List.of(withdrawal("20231231093000")));
        all.get(0).remove("casDesc");
        for (int day = 1; day <= 11; day++) all.add(withdrawal(String.format("202401%02d093000", day)));
        account(USER).put("withdrawals", all);
        TestBackend.logIn(USER, PWD);
        // Built without an intent; the screen relies on the login above for the account.
        TxRecordActivity records = Robolectric.buildActivity(TxRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.lv_tx_listview);
        TestBackend.waitFor(() -> rows(records, R.id.lv_tx_listview) == 10);
        // DatePicker months count from zero, so 11 selects the twelfth month and 0 the first.
        pickDate(records, R.id.tv_txrec_starttime, 2023, 11, 1);
        pickDate(records, R.id.tv_txrec_endtime, 2024, 0, 31);
        TestBackend.click(records, R.id.tv_txrec_search);
        // Touches after the search, and after paging, make the list take input right after its
        // data has changed.
        touch(list);
        TestBackend.waitFor(() -> rows(records, R.id.lv_tx_listview) == 10);
        loadMore(records, R.id.lv_tx_listview);
        TestBackend.waitFor(() -> rows(records, R.id.lv_tx_listview) == 11);
        touch(list);
        // The casDate in yyyyMMddHHmmss form is shown as yyyy-MM-dd HH:mm:ss.
        assertEquals("2024-01-01 09:30:00", text(row(records, R.id.lv_tx_listview, 10), R.id.tv_tx_time));
    }

    private static Map<String, Object> withdrawal(String casDate) {
        // casOrdNo is derived from casDate, so each timestamp gives a distinct order number. The
        // HashMap copy lets the caller remove keys.
        return new HashMap<>(Map.of("casOrdNo", "C" + casDate, "custId", account(USER).get("custId"), "txamt", "1500",
                "netrecamt", "1210", "ordstatus", "01", "sucDate", casDate, "modifyDate", casDate, "casDate", casDate,
                "casDesc", "收益提现", "cardNo", "6222020000000001"));
    }

    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        // The click opens the screen's date dialog; its picker is then set directly.
        TestBackend.click(activity, field);
        ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(year, month, day);
    }

    /** A tap on the list's first row, as a scroll starts with. */
    private static void touch(ListView list) {
        View first = list.getChildAt(0);
        // Aims at the centre of the first visible row, so the touch lands inside the list's
        // children.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void withdrawalNeedsASubAccountANumberTheMinimumAndTheBalance() {
        ApplyBonusActivity apply = applyBonus();
        // Submitting with no sub-account picked is refused first.
        TestBackend.click(apply, R.id.btn_apply_submit);
        assertEquals("请选择您要提现的分类账户", ShadowToast.getTextOfLatestToast());
        TestBackend.click(apply, R.id.tv_sys_bonus);
        TestBackend.type(apply, R.id.et_apply_amount, ".");
        TestBackend.click(apply, R.id.btn_apply_submit);
        assertEquals("请输入您要提现的金额", ShadowToast.getTextOfLatestToast());
        // 5 is under the 10 yuan minimum, and 100 is over the 15.0 balance. Neither reaches the
        // backend.
        TestBackend.type(apply, R.id.et_apply_amount, "5");
        TestBackend.click(apply, R.id.btn_apply_submit);
        assertEquals("最小提现金额10元", ShadowToast.getTextOfLatestToast());
        TestBackend.type(apply, R.id.et_apply_amount, "100");
        TestBackend.click(apply, R.id.btn_apply_submit);
        assertEquals("输入不大于可提现金额15.0元", ShadowToast.getTextOfLatestToast());
        assertTrue(withdrawals().isEmpty());
        // 10.03 passes every check and is sent in fen, giving txamt 1003.
        TestBackend.type(apply, R.id.et_apply_amount, "10.03");
        TestBackend.click(apply, R.id.btn_apply_submit);
        TestBackend.waitFor(() -> !withdrawals().isEmpty());
        assertEquals("1003", withdrawals().get(0).get("txamt"));
    }

    @Test
    public void aSubAccountPickedBeforeTheWalletAnswersHasNoBalance() {
        CapitaPoolActivity pool = open(shareTab(USER), R.id.tv_fshare_pool, CapitaPoolActivity.class);
        // Clearing the cached wallet while holding the monitor keeps any wallet reply from
        // arriving. The sub-account must then show 0.0, not an earlier balance.
        User.depositeNewer = null; // as after the app's start: no wallet read yet
        synchronized (TestBackend.backend) { // the stand-in answers no call while this is held
            ApplyBonusActivity apply = open(pool, R.id.tv_cappt_subapply, ApplyBonusActivity.class);
            TestBackend.click(apply, R.id.tv_sys_bonus);
            assertEquals("0.0", text(apply, R.id.f_sy_tv_keti_amount));
        }
    }

    @Test
    public void anEmptyInviteTabShowsNoRowsOfTheOtherTab() {
        // A has one invitee, C, on the default tab and none on the done tab, whose empty panel
        // replaces the list.
        ShareActivity share = open(shareTab(A), R.id.tv_fshare_invite, ShareActivity.class);
        TestBackend.waitFor(() -> rows(share, R.id.lv_ushare_list) == 1);
        TestBackend.click(share, R.id.tv_invit_sort_done);
        TestBackend.waitFor(() -> share.findViewById(R.id.ll_noshare_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, share.findViewById(R.id.lv_ushare_list).getVisibility());
    }

    @Test
    public void anInviteTabShowsNoRowsOfATabLeftWhileLoading() throws Exception {
        MainActivity main = shareTab(USER);
        ShareActivity share;
        // Switches tabs before the default tab's reply arrives. The late reply must not put the
        // default tab's rows into the done tab.
        synchronized (TestBackend.backend) { // the stand-in answers no call while this is held
            share = open(main, R.id.tv_fshare_invite, ShareActivity.class);
            TestBackend.click(share, R.id.tv_invit_sort_done);
        }
        settle(share, R.id.lv_ushare_list, 1);
        assertEquals("李小红", text(row(share, R.id.lv_ushare_list, 0), R.id.tv_item_user_name));
    }

    @Test
    public void shareBenefitAndThePolicyPagesOpenFromTheTab() {
        MainActivity main = shareTab(USER);
        ShareBenefitActivity benefit = open(main, R.id.tv_fshare_benefit, ShareBenefitActivity.class);
        assertEquals("市场推广补贴", benefit.getSupportActionBar().getTitle().toString());
        TestBackend.click(benefit, R.id.btn_shareb_back);
        // The share button here only shows the toast for an unsupported share.
        assertEquals("手机上微信版本不支持分享功能", ShadowToast.getTextOfLatestToast());
        Intent web = clickTo(benefit, benefit.findViewById(R.id.btn_shareb_evalue), MarketWebActivity.class);
        assertEquals("http://app.example/ysbei/cashpage/index.html?custId=" + account(USER).get("custId"), web.getStringExtra("url"));
        // Each policy screen is checked only for opening with its action-bar title.
        assertEquals("代理商升级", open(main, R.id.tv_fshare_upgrad, MembUpgradActivity.class).getSupportActionBar().getTitle().toString());
        assertEquals("招商政策", open(main, R.id.tv_fshare_policy, CapitaPolicyActivity.class).getSupportActionBar().getTitle().toString());
        assertNotNull(open(main, R.id.tv_fshare_depos, CashDeposActivity.class).getSupportActionBar());
    }
}
