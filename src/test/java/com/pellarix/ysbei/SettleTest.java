/*
 * Robolectric tests that drive the settlement-card screens and the settlement-mode screen against
 * TestBackend's in-memory accounts. Each test starts a fresh backend holding a registered,
 * certified merchant with an opened store, and stops it in tearDown. Tests reach the card list
 * through fastPay and then settleCards, which opens SettleCardActivity from the intent
 * FastPayActivity started for a result and waits for the list to load. The cards and card helpers
 * read and change the backend's card list directly. Tests use them to seed or remove cards between
 * screen refreshes, and then to check what the screens wrote back.
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static com.pellarix.ysbei.TestBackend.click;
import static com.pellarix.ysbei.TestBackend.dialogList;
import static com.pellarix.ysbei.TestBackend.type;
import static com.pellarix.ysbei.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pellarix.ysbei.activity.BankCardBundActivity;
import com.pellarix.ysbei.activity.FastPayActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.activity.SettleCardActivity;
import com.pellarix.ysbei.activity.SettleModeActivity;
import com.pellarix.ysbei.adapter.PayCardSimpleAdapter;
import com.pellarix.ysbei.beans.BankCardItem;
import com.pellarix.ysbei.globle.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Settlement cards from the card payment screen (list, add, default, delete) and the settlement mode from Home. */
@RunWith(RobolectricTestRunner.class)
public class SettleTest {
    /**
     * MOBILE and PWD log the merchant in. BANK_MOBILE is typed on the bind form, and the backend
     * files the issued SMS code under it.
     */
    private static final String MOBILE = "13900000081", PWD = "abc123", BANK_MOBILE = "13712345678";
    /**
     * secondCard copies the settle card FIRST, so the backend's initial setup must already hold
     * FIRST as this account's settle card. SECOND is added either by secondCard or through the
     * bind form.
     */
    private static final String FIRST = "6222020000000001", SECOND = "6225880000009999";
    /**
     * The mode test writes settMode into this map before login and reads the saved mode back from
     * it. The test relies on it being the map the backend answers with.
     */
    private Map<String, Object> store;
    /**
     * Static so pickedCardBecomesTheDefaultAndComesBackToThePayment can pass the same request
     * intent to receiveResult. Each settleCards call overwrites it.
     */
    private static Intent request;

    @Before
    public void setUp() throws Exception {
        // Order matters: the account must exist before certify, and be certified before openStore.
        TestBackend.start();
        TestBackend.register(MOBILE, PWD, "李小华");
        TestBackend.certify(MOBILE);
        store = TestBackend.openStore(MOBILE, "华华小店");
        Context app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so screens opened later find location access allowed
        // and both providers enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cards() {
        // All of this account's cards, whatever their use. Tests add and remove entries here to
        // change what the next card request returns.
        return (List<Map<String, Object>>) TestBackend.backend.accounts.get(MOBILE).get("cards");
    }

    private static Map<String, Object> card(String cardNo) {
        // Matches only cards whose use is settle. Returns null when none match, which
        // cardIsDeletedInEditMode asserts after deleting SECOND.
        for (Map<String, Object> c : cards()) if ("settle".equals(c.get("use")) && cardNo.equals(c.get("cardNo"))) return c;
        return null;
    }

    /** A second settlement card already bound on the stand-in, not the default. */
    private static void secondCard() {
        // Copies FIRST's entry so every other field, use included, matches it, then overrides
        // number, bank, branch and CNAPS code. The settleDefault value here is the one the list
        // tests expect on a card that is not the default.
        Map<String, Object> card = new HashMap<>(card(FIRST));
        card.putAll(Map.of("cardNo", SECOND, "bankName", "招商银行", "subBranch", "招商银行深圳福田支行",
                "cnapsCode", "308584000101", "settleDefault", "01"));
        cards().add(card);
    }

    private static FastPayActivity fastPay() {
        // Logs in, taps the home tile, and builds FastPayActivity from the intent MainActivity
        // started.
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        click(main, R.id.ll_home_mobpay);
        return Robolectric.buildActivity(FastPayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** FastPay's settlement card → SettleCardActivity, once its list shows that many rows. */
    private static ActivityController<SettleCardActivity> settleCards(FastPayActivity fp, int rows) {
        click(fp, R.id.tv_qrcode_settle_acc);
        // The settle-account text starts the card list for a result. The intent is saved so the
        // result can later be routed back to FastPayActivity.
        request = shadowOf(fp).getNextStartedActivityForResult().intent;
        ActivityController<SettleCardActivity> c = Robolectric.buildActivity(SettleCardActivity.class, request).setup();
        ListView list = c.get().findViewById(R.id.lv_sett_cardlist);
        // The list fills in asynchronously from the backend, so the test waits for both visibility
        // and the exact row count.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == rows);
        return c;
    }

    private static View row(Activity a, int i) {
        return TestBackend.row(a.findViewById(R.id.lv_sett_cardlist), i);
    }

    @Test
    public void cardListWithEditModeRefreshAndEmptyPanel() {
        secondCard();
        // Row 0 shows the bound default FIRST. The masked number keeps the first and last four
        // digits: 6222020000000001 becomes 6222 **** **** 0001.
        SettleCardActivity sc = settleCards(fastPay(), 2).get();
        assertEquals("中国工商银行", text(row(sc, 0), R.id.item_tv_bc_name));
        assertEquals("6222 **** **** 0001", text(row(sc, 0), R.id.item_tv_bc_no));
        assertEquals("默认结算卡", text(row(sc, 0), R.id.item_tv_bc_check));
        assertEquals("设置结算卡", text(row(sc, 1), R.id.item_tv_bc_check));
        assertEquals(View.GONE, sc.findViewById(R.id.ll_sett_nodata).getVisibility());

        // Edit mode swaps each row's set-default label for a delete button. The refresh menu item
        // leaves edit mode again.
        shadowOf(sc).clickMenuItem(R.id.menu_item_editcard);
        assertEquals(View.VISIBLE, row(sc, 1).findViewById(R.id.item_tv_sett_delete).getVisibility());
        assertEquals(View.GONE, row(sc, 1).findViewById(R.id.item_tv_bc_check).getVisibility());
        shadowOf(sc).clickMenuItem(R.id.menu_item_refreshcard);
        assertEquals(View.GONE, row(sc, 1).findViewById(R.id.item_tv_sett_delete).getVisibility());

        // Empties the backend's settle cards. After a refresh the empty panel replaces the list.
        cards().removeIf(c -> "settle".equals(c.get("use")));
        click(sc, R.id.tv_sett_refreshlist);
        waitFor(() -> sc.findViewById(R.id.ll_sett_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sc.findViewById(R.id.lv_sett_cardlist).getVisibility());
    }

    @Test
    public void settlementCardIsAddedWithBankAreaBranchAndSmsCode() {
        ActivityController<SettleCardActivity> c = settleCards(fastPay(), 1);
        // The add button passes orpertype 01. With it, the bind screen shows the settlement zone
        // and hides the credit zone.
        click(c.get(), R.id.btn_sett_addcard);
        Intent add = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("01", add.getStringExtra("orpertype"));
        BankCardBundActivity bund = Robolectric.buildActivity(BankCardBundActivity.class, add).setup().get();
        assertEquals(View.VISIBLE, bund.findViewById(R.id.ll_bund_settlezone).getVisibility());
        assertEquals(View.GONE, bund.findViewById(R.id.ll_bund_creditzone).getVisibility());
        type(bund, R.id.et_cc_carno, SECOND);
        click(bund, R.id.ll_bund_bankname);
        // Position 3 of the bank dialog picks the bank asserted on the next line.
        dialogList(bund, "selectbank", R.id.lv_bankdialog).performItemClick(null, 3, 3);
        assertEquals("招商银行", text(bund, R.id.et_bund_bankname));
        // Choosing a branch before an area only shows the toast asking for the city.
        click(bund, R.id.iv_bund_selectbranch);
        assertEquals("请选择开户行所属地市", ShadowToast.getTextOfLatestToast());
        // Clears the backend's province data so the area request gets no list and the error toast
        // appears. The saved copy is restored before the area is picked for real.
        List<String[]> provinces = new ArrayList<>(TestBackend.backend.data("province"));
        TestBackend.backend.data("province").clear(); // answered without a province list
        click(bund, R.id.ll_bund_bankprocity);
        waitFor(() -> "读取省市信息错误".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.backend.data("province").addAll(provinces);
        click(bund, R.id.ll_bund_bankprocity);
        ListView area = dialogList(bund, "ProvCity", R.id.lv_provdialog);
        // The same dialog list serves both steps: the first tap picks the province at position 1,
        // and the second picks the city at position 1.
        area.performItemClick(null, 1, 1);
        area.performItemClick(null, 1, 1);
        assertEquals("广东省深圳市", text(bund, R.id.tv_bund_bankprovin) + text(bund, R.id.tv_bund_bankcity));
        click(bund, R.id.iv_bund_selectbranch);
        dialogList(bund, "selectbranch", R.id.lv_bankdialog).performItemClick(null, 0, 0);
        assertEquals("招商银行深圳福田支行", text(bund, R.id.tv_bund_subbranch));
        type(bund, R.id.et_cc_mobile, BANK_MOBILE);
        click(bund, R.id.tv_cc_getvalicode);
        // The SMS code is issued asynchronously, so the test waits until the backend has one for
        // BANK_MOBILE.
        waitFor(() -> TestBackend.backend.smsCode(BANK_MOBILE) != null);
        String code = TestBackend.backend.smsCode(BANK_MOBILE);
        // Types whichever of two fixed strings differs from the issued code, so the first submit
        // is certain to be refused.
        type(bund, R.id.et_cc_msgCode, code.equals("000000") ? "111111" : "000000");
        click(bund, R.id.tv_cc_submit);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(bund, R.id.et_cc_msgCode, code);
        click(bund, R.id.tv_cc_submit);
        // After a valid code, the bind screen finishes itself once the backend accepts the card.
        waitFor(bund::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("招商银行深圳福田支行", card(SECOND).get("subBranch"));
        assertEquals("深圳市", card(SECOND).get("cityName"));
        assertEquals("01", card(SECOND).get("settleDefault"));

        // Pausing and resuming makes the card list reload, and the test expects the new card as
        // row 1.
        c.pause().resume();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_sett_cardlist)).getAdapter().getCount() == 2);
        assertEquals("招商银行", text(row(c.get(), 1), R.id.item_tv_bc_name));
    }

    @Test
    public void pickedCardBecomesTheDefaultAndComesBackToThePayment() {
        secondCard();
        FastPayActivity fp = fastPay();
        SettleCardActivity sc = settleCards(fp, 2).get();
        // Tapping set-default finishes the list at once, and User.settcardNo holds the picked
        // number.
        row(sc, 1).findViewById(R.id.item_tv_bc_check).performClick();
        assertTrue(sc.isFinishing());
        assertEquals(SECOND, User.settcardNo);
        // Routes the list's result back through the saved request, so FastPayActivity shows the
        // picked number.
        shadowOf(fp).receiveResult(request, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
        assertEquals(SECOND, text(fp, R.id.tv_qrcode_settle_acc));
        // The backend's default changes asynchronously after the pick.
        waitFor(() -> SECOND.equals(TestBackend.backend.accounts.get(MOBILE).get("cardNo")));

        SettleCardActivity again = settleCards(fp, 2).get();
        // Reopened, the default label has moved from row 0 to row 1.
        assertEquals("设置结算卡", text(row(again, 0), R.id.item_tv_bc_check));
        assertEquals("默认结算卡", text(row(again, 1), R.id.item_tv_bc_check));
    }

    @Test
    public void cardIsDeletedInEditMode() {
        secondCard();
        SettleCardActivity sc = settleCards(fastPay(), 2).get();
        shadowOf(sc).clickMenuItem(R.id.menu_item_editcard);
        // Deleting the non-default card removes it from the backend and leaves the account's
        // default cardNo at FIRST.
        row(sc, 1).findViewById(R.id.item_tv_sett_delete).performClick();
        waitFor(() -> ((ListView) sc.findViewById(R.id.lv_sett_cardlist)).getAdapter().getCount() == 1);
        assertEquals("中国工商银行", text(row(sc, 0), R.id.item_tv_bc_name));
        assertNull(card(SECOND));
        assertEquals(FIRST, TestBackend.backend.accounts.get(MOBILE).get("cardNo"));
    }

    @Test
    public void simplePayCardListLabelsDebitAndCreditCards() {
        List<BankCardItem> cards = new ArrayList<>();
        // Builds one card of type 01 and one of type 02. Each card number ends with its type.
        for (String type : List.of("01", "02")) {
            BankCardItem card = new BankCardItem();
            card.setBankName("中国工商银行");
            card.setCardNo("62220200000043" + type);
            card.setCardType(type);
            cards.add(card);
        }
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        PayCardSimpleAdapter adapter = new PayCardSimpleAdapter(list.getContext(), cards, false);
        // Row 0 is built fresh, and that view is then reused as convertView for position 1. This
        // checks that a recycled row relabels 01 as savings and 02 as credit.
        View row = adapter.getView(0, null, list);
        assertEquals("储蓄卡", text(row, R.id.item_tv_paybank_cardtype));
        assertEquals("信用卡", text(adapter.getView(1, row, list), R.id.item_tv_paybank_cardtype));
    }

    @Test
    public void settlementModeFollowsTheStoreAndIsChanged() {
        // Set before login so the mode arrives with the login data. The screen then shows the tips
        // for that mode, with no option picked, so submitting asks for a choice.
        store.put("settMode", "T1");
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        click(main, R.id.ll_home_settmode);
        SettleModeActivity sm = Robolectric.buildActivity(SettleModeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(sm.getString(R.string.dx_tips), text(sm, R.id.tv_set_tips));
        click(sm, R.id.tv_sett_submodify);
        assertEquals("请选择结算模式", ShadowToast.getTextOfLatestToast());
        // Picking D0 switches the tips text before anything is saved.
        click(sm, R.id.cb_sett_d0);
        assertEquals(sm.getString(R.string.d0_tips), text(sm, R.id.tv_set_tips));
        click(sm, R.id.tv_sett_submodify);
        waitFor(() -> "D0结算设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("D0", store.get("settMode"));

        User.login = false; // the app started again: the changed mode came with the login
        main = TestBackend.logIn(MOBILE, PWD);
        click(main, R.id.ll_home_settmode);
        sm = Robolectric.buildActivity(SettleModeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // After the fresh login, the saved D0 mode comes back already checked.
        assertTrue(((RadioButton) sm.findViewById(R.id.cb_sett_d0)).isChecked());
        assertEquals(sm.getString(R.string.d0_tips), text(sm, R.id.tv_set_tips));
    }
}
