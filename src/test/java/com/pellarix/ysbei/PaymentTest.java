/*
 * Drives the payment screens reached from the home screen under Robolectric, against a local test
 * backend. Each test logs in, clicks a home button, and builds every follow-up screen from the
 * intent the previous one queued. Results go back through receiveResult, and waitFor polls until
 * the app's background work shows up. setUp prepares one certified account with a store and a
 * bound credit pay card, grants permissions and sets a last known location; tearDown releases the
 * camera and stops the backend. Checks cover both the UI and the orders the backend records, whose
 * amounts are strings in hundredths ("1.15" becomes "115").
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pellarix.ysbei.activity.BankCardBundActivity;
import com.pellarix.ysbei.activity.BeisaoActivity;
import com.pellarix.ysbei.activity.CameraFacepayActivity;
import com.pellarix.ysbei.activity.FaceVideoActivity;
import com.pellarix.ysbei.activity.FastPayActivity;
import com.pellarix.ysbei.activity.PayCardManageActivity;
import com.pellarix.ysbei.activity.PaysmsDialogActivity;
import com.pellarix.ysbei.activity.SetAmountActivity;
import com.pellarix.ysbei.activity.SettleCardActivity;
import com.pellarix.ysbei.activity.WebActivity;
import com.pellarix.ysbei.activity.ZhusaoActivity;
import com.pellarix.ysbei.beans.BankCardItem;
import com.pellarix.ysbei.camera.CameraProxy;
import com.pellarix.ysbei.globle.User;
import com.pellarix.ysbei.wedget.BankListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Payments from Home: card payment, bank pay pages, face payment, pay cards, QR code, passive scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {
    /**
     * MOBILE is the login of the account prepared in setUp. BANK_MOBILE is the phone number on
     * every card payCard adds, so card SMS codes are looked up under it, and the masked number
     * checked later keeps its first three and last four digits.
     */
    private static final String MOBILE = "13900000071", BANK_MOBILE = "13912345678";
    /**
     * Bound with card type "02"; the tests treat it as a credit card, for which the expiry and CVN
     * inputs are shown.
     */
    private static final String CREDIT = "6225880000001234";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the backend's own list, held by reference, so orders the app creates appear here
     * without refetching.
     */
    private List<Map<String, Object>> orders;

    @Before
    public void setUp() throws Exception {
        // The backend must be started first, because register, certify, openStore and payCard all
        // write into it.
        orders = TestBackend.start().orders;
        TestBackend.register(MOBILE, "abc123", "王小红");
        TestBackend.certify(MOBILE);
        TestBackend.openStore(MOBILE, "红红小店");
        // payCard reads the account's "cards" list, so it must run after register has created the
        // account; otherwise get(MOBILE) returns null and the cast call throws.
        payCard(CREDIT, "招商银行", "02");
        // Location, camera and storage are granted up front; the location test later denies and
        // grants the two location permissions again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider gets a fixed last known position, so a location lookup has
        // coordinates without waiting for updates.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // The camera is reached through static CameraProxy calls, so it is released after each
        // test and the next test does not start with it held.
        CameraProxy.release();
        TestBackend.stop();
    }

    /** A pay card already bound to the account on the stand-in. */
    @SuppressWarnings("unchecked")
    private static void payCard(String cardNo, String bank, String type) {
        Map<String, Object> card = new HashMap<>();
        // "use" marks this as a pay card; the settlement test removes entries whose use is
        // "settle" and leaves these.
        card.put("use", "pay");
        card.put("cardNo", cardNo);
        card.put("bankName", bank);
        card.put("cardType", type);
        card.put("mobileNo", BANK_MOBILE);
        ((List<Map<String, Object>>) TestBackend.backend.accounts.get(MOBILE).get("cards")).add(card);
    }

    /** The last screen started (the queue is the app's). */
    private static Intent started(Activity a) {
        Intent last = null;
        // Drains the whole queue and keeps the last intent, so a later call only sees screens
        // started after this one. It returns null when nothing was started.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) last = i;
        return last;
    }

    private <T extends Activity> ActivityController<T> open(Activity from, int clickId, Class<T> cls) {
        // If the click starts nothing, the intent is null and the next line throws a
        // NullPointerException rather than failing the assertion.
        TestBackend.click(from, clickId);
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is fully shown when returned.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private FastPayActivity fastPay(int homeButton) {
        // Logs in afresh on each call and opens FastPayActivity from the given home button; the
        // mobile-pay and face buttons both lead there.
        return open(TestBackend.logIn(MOBILE, "abc123"), homeButton, FastPayActivity.class).get();
    }

    private static void submit(FastPayActivity fp, String amount) {
        // Types the amount into the field before tapping submit; the app's amount checks show
        // their result as a toast.
        TestBackend.type(fp, R.id.et_qrcode_amount, amount);
        TestBackend.click(fp, R.id.tv_fp_sumitpay);
    }

    /** Pay card → PayCardManageActivity → the card's row → back with the card. */
    private static void pickCard(FastPayActivity fp, String cardNo) {
        TestBackend.click(fp, R.id.tv_fp_pay_card);
        Intent request = started(fp);
        PayCardManageActivity pm = Robolectric.buildActivity(PayCardManageActivity.class, request).setup().get();
        ListView list = pm.findViewById(R.id.lv_paycard_cardlist);
        // Waits for the list to become visible before the adapter is read.
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((BankCardItem) list.getAdapter().getItem(i)).getCardNo().equals(cardNo)) {
                // getView with no recycled view builds a fresh row bound to item i, and clicking
                // its content view sets the manage screen's result. Every matching row is clicked,
                // so with duplicates the last click sets the result.
                list.getAdapter().getView(i, null, list).findViewById(R.id.item_paycard_content).performClick();
            }
        }
        // The result is always delivered as RESULT_OK; if no row matched, the result intent may be
        // null.
        shadowOf(fp).receiveResult(request, Activity.RESULT_OK, shadowOf(pm).getResultIntent());
    }

    /** Starts a capture, lets the 7 s countdown run out and hands the camera's next frame over. */
    private static void capture(Activity a, int startId) {
        TestBackend.click(a, startId);
        frame();
    }

    /** Lets a running 7 s countdown run out and hands the camera's next frame over. */
    private static void frame() {
        // Eight seconds is more than the 7 s countdown, so the capture is armed before the frame
        // arrives.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Camera camera = CameraProxy.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is sized for NV21, the default preview format: width × height × 3 / 2 bytes,
        // so 640 × 480 gives 460800. Its contents are all zero.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    private Map<String, Object> lastOrder() {
        // Throws IndexOutOfBoundsException when no order exists yet.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void cardPaymentChecksTheSmsCodeAndIsPaid() {
        Activity main = TestBackend.logIn(MOBILE, "abc123");
        FastPayActivity fp = open(main, R.id.ll_home_mobpay, FastPayActivity.class).get();
        // Submitting with no amount typed is refused by a toast before any card check.
        TestBackend.click(fp, R.id.tv_fp_sumitpay);
        assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
        pickCard(fp, CREDIT);
        assertEquals(View.VISIBLE, fp.findViewById(R.id.ll_fpay_cvninput).getVisibility());
        TestBackend.type(fp, R.id.et_fpay_expiredate, "1228");
        TestBackend.type(fp, R.id.et_fp_cvncode, "123");
        // "0" is refused.
        submit(fp, "0");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // "0.001" is refused as well, since it is less than one hundredth.
        submit(fp, "0.001"); // less than a fen
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // 1.15 is accepted and creates one order of "115" with status "00". The status turns to
        // "01" only after the SMS code is confirmed.
        submit(fp, "1.15");
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = started(fp)) != null);
        assertEquals(1, orders.size());
        assertEquals("115", lastOrder().get("prdordAmt"));
        assertEquals("00", lastOrder().get("ordstatus"));

        PaysmsDialogActivity sms = Robolectric.buildActivity(PaysmsDialogActivity.class, next[0]).setup().get();
        assertEquals("验证码已发送至139****5678", text(sms, R.id.tv_valid_mobile));
        // Idling past the resend wait re-enables the get-code button, and tapping it makes the
        // backend issue a code for BANK_MOBILE.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(sms.findViewById(R.id.dialog_getsms).isEnabled());
        TestBackend.click(sms, R.id.dialog_getsms);
        TestBackend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = TestBackend.backend.smsCode(BANK_MOBILE);
        EditText input = sms.findViewById(R.id.dialog_input_sms);
        // Builds a wrong code from the right one: the first five digits are kept and the last is
        // raised by one, with 9 wrapping to 0, so 482719 becomes 482710. Each setText hands over
        // one digit, as the box assertions below rely on.
        for (char c : (code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1))).toCharArray()) {
            input.setText(String.valueOf(c));
        }
        TestBackend.click(sms, R.id.submitsms);
        TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sms.findViewById(R.id.ll_mobpay_complete).getVisibility());
        // Six delete key events clear all six digit boxes.
        for (int i = 0; i < 6; i++) input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.setText(code.substring(0, 2));
        // After two digits are already in, the six remaining boxes take only the first four digits
        // of the pasted code. With 482719, the boxes hold 4, 8, 4, 8, 2, 7, so the sixth shows
        // code[3], which the next line checks.
        input.setText(code); // filled in whole after two typed digits: six boxes, the rest dropped
        assertEquals(code.substring(3, 4), text(sms, R.id.tv_item_code_in6));
        for (int i = 0; i < 6; i++) input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.setText(code);
        // While the server fails, the check's HTTP error text is shown as a toast, and the order
        // stays unpaid until the retry below succeeds.
        TestBackend.whileServerFails(() -> { // the check's call fails: its error is shown
            TestBackend.click(sms, R.id.submitsms);
            TestBackend.waitFor(() -> "status code: 404, reason phrase: Not Found".equals(ShadowToast.getTextOfLatestToast()));
        });
        TestBackend.click(sms, R.id.submitsms);
        TestBackend.waitFor(() -> sms.findViewById(R.id.ll_mobpay_complete).getVisibility() == View.VISIBLE);
        assertEquals("01", lastOrder().get("ordstatus"));
        TestBackend.click(sms, R.id.btn_mobpay_complete);
        assertTrue(sms.isFinishing());
        // Refreshing the home screen lists the paid order first, with its amount signed and in
        // yuan.
        TestBackend.click(main, R.id.tv_home_refresh);
        ListView home = main.findViewById(R.id.lv_home_ordlistview);
        TestBackend.waitFor(() -> home.getVisibility() == View.VISIBLE);
        assertEquals("+1.15", text(home.getAdapter().getView(0, null, home), R.id.item_tv_home_ordamt));

        // the same credit card again: expiry and CVN come from the cache
        pickCard(fp, CREDIT);
        // The expiry typed for the first payment is filled in again, and the CVN block stays
        // hidden.
        assertEquals("1228", text(fp, R.id.et_fpay_expiredate));
        assertEquals(View.GONE, fp.findViewById(R.id.ll_fpay_cvninput).getVisibility());
        submit(fp, "2");
        TestBackend.waitFor(() -> (next[0] = started(fp)) != null);
        assertEquals(PaysmsDialogActivity.class.getName(), next[0].getComponent().getClassName());
        // Amount "2" is stored as "200", and the flow again goes to the SMS screen.
        assertEquals("200", lastOrder().get("prdordAmt"));
    }

    @Test
    public void bankPagesOpenInTheWebScreen() {
        // Two debit cards from different banks. The first bank's payment loads a gateway URL
        // carrying the order number; the second loads an HTML form as page data.
        payCard("6222600000005678", "交通银行", "01");
        payCard("6228480000009012", "中国农业银行", "01");
        FastPayActivity fp = fastPay(R.id.ll_home_mobpay);
        pickCard(fp, "6222600000005678");
        submit(fp, "8");
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = started(fp)) != null);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next[0]).setup().get();
        assertEquals("https://pay.comm.bank.test/gateway?prdordNo=" + lastOrder().get("prdordNo"),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        pickCard(fp, "6228480000009012");
        submit(fp, "9");
        TestBackend.waitFor(() -> (next[0] = started(fp)) != null);
        web = Robolectric.buildActivity(WebActivity.class, next[0]).setup().get();
        // getLastLoadData holds the markup passed to loadData, where the form's action and the
        // order number are checked.
        String html = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(html.contains("action=\"https://pay.abc.bank.test/form\""));
        assertTrue(html.contains("value=\"" + lastOrder().get("prdordNo") + "\""));
        // "9" is stored as "900".
        assertEquals("900", lastOrder().get("prdordAmt"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // no YuvImage under Robolectric: legacy graphics decode the frame to a stand-in
    public void facePaymentEnrolsTheFaceThenPays() {
        // The face button opens FastPayActivity too; only the title tells it apart.
        FastPayActivity fp = fastPay(R.id.ll_home_shualian);
        assertEquals("刷脸收款", fp.getSupportActionBar().getTitle().toString());
        pickCard(fp, CREDIT);
        TestBackend.type(fp, R.id.et_fpay_expiredate, "1228");
        TestBackend.type(fp, R.id.et_fp_cvncode, "123");
        submit(fp, "3.5");
        // Unlike open, this does not check the started class; a different screen would fail when
        // building or when finding views.
        CameraFacepayActivity face = Robolectric.buildActivity(CameraFacepayActivity.class, started(fp)).setup().get();
        assertEquals("3.5", text(face, R.id.tv_face_amount));
        // With no enrolled face the capture ends in a dialog, and no order is created.
        capture(face, R.id.ll_cp_submit);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("未开通刷脸支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(orders.isEmpty());
        // Confirming the dialog finishes the face screen and starts face enrolment
        // (FaceVideoActivity).
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(face::isFinishing);

        FaceVideoActivity video = Robolectric.buildActivity(FaceVideoActivity.class, started(face)).setup().get();
        capture(video, R.id.ll_cp_vediosubmit);
        TestBackend.waitFor(() -> "刷脸支付开通成功请返回重新下单".equals(ShadowToast.getTextOfLatestToast()));
        // Enrolment stores a "face" entry on the backend account.
        assertNotNull(TestBackend.backend.accounts.get(MOBILE).get("face"));

        TestBackend.type(fp, R.id.et_fpay_expiredate, "1228");
        TestBackend.type(fp, R.id.et_fp_cvncode, "123");
        submit(fp, "3.5");
        CameraFacepayActivity again = Robolectric.buildActivity(CameraFacepayActivity.class, started(fp)).setup().get();
        capture(again, R.id.ll_cp_submit);
        // With a face on record, the capture completes the payment: the take button reads the
        // completion text, and the order is "350" on channel "01" with status "01".
        TestBackend.waitFor(() -> "完成".equals(text(again, R.id.tv_camera_take)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_face_complete).getVisibility());
        assertEquals("350", lastOrder().get("prdordAmt"));
        assertEquals("01", lastOrder().get("chanCode"));
        assertEquals("01", lastOrder().get("ordstatus"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void faceCapturesCountDownAgainAfterASecondTapLeavingTheScreenOrADecline() {
        FastPayActivity fp = fastPay(R.id.ll_home_shualian);
        // Built without an intent, so enrolment is tested on its own while fp waits for the card
        // steps below.
        ActivityController<FaceVideoActivity> vc = Robolectric.buildActivity(FaceVideoActivity.class).setup();
        TestBackend.click(vc.get(), R.id.ll_cp_vediosubmit);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The second tap lands 4 s after the first and restarts the countdown, so at 8 s after the
        // first tap no capture is armed yet.
        TestBackend.click(vc.get(), R.id.ll_cp_vediosubmit);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Camera camera = CameraProxy.getCamera();
        // A zero-length frame only probes whether a capture is armed; preview still running
        // afterwards shows no frame was taken.
        shadowOf(camera).invokePreviewCallback(new byte[0]);
        assertTrue(shadowOf(camera).isPreviewing()); // no frame taken 7 s after the first tap
        // Leaving the screen mid-countdown and returning 8 s later must not have captured; frame()
        // then waits a full countdown again before handing a frame over.
        vc.pause().stop();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        vc.start().resume();
        frame();
        TestBackend.waitFor(() -> "刷脸支付开通成功请返回重新下单".equals(ShadowToast.getTextOfLatestToast()));
        // Enrolment writes the captured JPEG under the app's files directory.
        assertTrue(new File(vc.get().getFilesDir(), "DCIM/CardCamera_facepay.jpg").isFile());

        pickCard(fp, CREDIT);
        // Three digits make the expiry invalid, so every face capture here ends in the expiry or
        // CVN error toast.
        TestBackend.type(fp, R.id.et_fpay_expiredate, "128");
        TestBackend.type(fp, R.id.et_fp_cvncode, "123");
        submit(fp, "3.5");
        ActivityController<CameraFacepayActivity> fc = Robolectric.buildActivity(CameraFacepayActivity.class, started(fp)).setup();
        // The countdown starts and the screen is left at once; after resuming, frame() lets a
        // fresh countdown run.
        TestBackend.click(fc.get(), R.id.ll_cp_submit);
        fc.pause().stop();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        fc.start().resume();
        frame();
        TestBackend.waitFor(() -> "有效期或CVN码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts makes the next wait see a new error toast instead of the one already
        // shown.
        ShadowToast.reset();
        capture(fc.get(), R.id.ll_cp_submit);
        TestBackend.waitFor(() -> "有效期或CVN码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Declined captures create no order.
        assertTrue(orders.isEmpty());
    }

    @Test
    public void payCardsAreAddedPickedAndDeleted() {
        FastPayActivity fp = fastPay(R.id.ll_home_mobpay);
        TestBackend.click(fp, R.id.tv_fp_pay_card);
        ActivityController<PayCardManageActivity> manage = Robolectric.buildActivity(PayCardManageActivity.class, started(fp)).setup();
        PayCardManageActivity pm = manage.get();
        BankCardBundActivity bund = open(pm, R.id.btn_paycard_addcard, BankCardBundActivity.class).get();
        // The settlement section is hidden when binding a pay card.
        assertEquals(View.GONE, bund.findViewById(R.id.ll_bund_settlezone).getVisibility());
        TestBackend.type(bund, R.id.et_cc_carno, "6222020000004321");
        TestBackend.click(bund, R.id.ll_bund_bankname);
        // The bank picker is a dialog fragment tagged "selectbank"; waiting for it avoids reading
        // its view too early.
        TestBackend.waitFor(() -> bund.getFragmentManager().findFragmentByTag("selectbank") != null);
        BankListDialog dialog = (BankListDialog) bund.getFragmentManager().findFragmentByTag("selectbank");
        ListView banks = dialog.getView().findViewById(R.id.lv_bankdialog);
        // Position 0 picks the first bank in the list, and its name is copied into the form.
        banks.performItemClick(null, 0, 0);
        assertEquals("中国工商银行", text(bund, R.id.et_bund_bankname));
        TestBackend.click(bund, R.id.card_type_dibet);
        TestBackend.type(bund, R.id.et_cc_mobile, BANK_MOBILE);
        TestBackend.click(bund, R.id.tv_cc_getvalicode);
        // Waits until the backend has issued a code for the bank phone number.
        TestBackend.waitFor(() -> TestBackend.backend.smsCode(BANK_MOBILE) != null);
        TestBackend.type(bund, R.id.et_cc_msgCode, TestBackend.backend.smsCode(BANK_MOBILE));
        TestBackend.click(bund, R.id.tv_cc_submit);
        TestBackend.waitFor(bund::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the manage screen lists the cards again; the new card makes two.
        manage.pause().resume();
        ListView list = pm.findViewById(R.id.lv_paycard_cardlist);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("储蓄卡", ((TextView) row.findViewById(R.id.item_tv_paybank_cardtype)).getText().toString());
        // The card number is masked down to its first and last four digits.
        assertEquals("6222 **** **** 4321", ((TextView) row.findViewById(R.id.item_tv_paycard_no)).getText().toString());
        row.findViewById(R.id.item_paycard_content).performClick();
        // Clicking the row returns its number in the "cardNo" extra.
        assertEquals("6222020000004321", shadowOf(pm).getResultIntent().getStringExtra("cardNo"));

        pickCard(fp, CREDIT);
        assertEquals(CREDIT, text(fp, R.id.tv_fp_pay_card));
        // A cached expiry and CVN for the credit card, which deleting the card must remove.
        User.saveCvnCache(app, CREDIT, "1228", "123");
        TestBackend.click(fp, R.id.tv_fp_pay_card);
        PayCardManageActivity pm2 = Robolectric.buildActivity(PayCardManageActivity.class, started(fp)).setup().get();
        ListView list2 = pm2.findViewById(R.id.lv_paycard_cardlist);
        TestBackend.waitFor(() -> list2.getAdapter().getCount() == 2);
        // The edit menu item shows a delete control on each row.
        shadowOf(pm2).clickMenuItem(R.id.menu_item_editcard);
        View delete = list2.getAdapter().getView(0, null, list2).findViewById(R.id.item_tv_pcard_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        TestBackend.waitFor(() -> list2.getAdapter().getCount() == 1);
        assertNull(User.getCvnCache(app, CREDIT));
        // The credit card is gone, leaving only the debit card bound above.
        assertEquals("6222020000004321", ((BankCardItem) list2.getAdapter().getItem(0)).getCardNo());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's screen
    public void qrCodeIsDrawnForTheOrderAndForASetAmount() throws Exception {
        // Opening the QR screen creates an order right away, with amount "0" on channel "02".
        ActivityController<ZhusaoActivity> controller = open(TestBackend.logIn(MOBILE, "abc123"), R.id.ll_home_zhusao, ZhusaoActivity.class);
        ZhusaoActivity zs = controller.get();
        ImageView qr = zs.findViewById(R.id.iv_zs_qrcodeView);
        // read returns an empty string until a QR code can be decoded, so this polls until the
        // image holds the pay page of the newest order.
        TestBackend.waitFor(() -> orders.size() == 1 && payPage(lastOrder()).equals(read(qr)));
        assertEquals("0", lastOrder().get("prdordAmt"));
        assertEquals("02", lastOrder().get("chanCode"));
        // One more second lets layout settle before the image and view sizes are compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Drawable picture = qr.getDrawable();
        // The view's aspect ratio matches the image's to within 0.01, so the code is shown without
        // stretching.
        assertEquals((float) picture.getIntrinsicHeight() / picture.getIntrinsicWidth(), (float) qr.getHeight() / qr.getWidth(), 0.01f);
        for (int id : new int[]{R.id.iv_zs_qrcodeView, R.id.tv_zs_setamt, R.id.tv_zs_save}) {
            Rect shown = new Rect();
            View view = zs.findViewById(id);
            // Each of the three views is shown at its full height on the configured 640dp screen.
            assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        }

        TestBackend.click(zs, R.id.tv_zs_setamt);
        Intent request = started(zs);
        SetAmountActivity set = Robolectric.buildActivity(SetAmountActivity.class, request).setup().get();
        TestBackend.type(set, R.id.et_set_amount, "12.5");
        TestBackend.click(set, R.id.tv_setamt_submit);
        // Pausing before and resuming after the result follows the lifecycle of returning from the
        // set-amount screen.
        controller.pause();
        shadowOf(zs).receiveResult(request, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        controller.resume();
        TestBackend.waitFor(() -> orders.size() == 2 && payPage(lastOrder()).equals(read(qr)));
        // 12.5 creates a second order of "1250", and the QR code is redrawn for it.
        assertEquals("1250", lastOrder().get("prdordAmt"));

        TestBackend.click(zs, R.id.tv_zs_save);
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        File root = app.getExternalFilesDir(null);
        while (root.getAbsolutePath().contains("/Android")) root = root.getParentFile();
        assertTrue(new File(root, "Pictures/invitcode.jpg").isFile());

        TestBackend.click(zs, R.id.tv_zs_setamt);
        request = started(zs);
        controller.pause();
        // A cancelled amount still creates a new order, of "0".
        shadowOf(zs).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
        TestBackend.waitFor(() -> orders.size() == 3 && payPage(lastOrder()).equals(read(qr)));
        assertEquals("0", lastOrder().get("prdordAmt"));
        TestBackend.click(zs, R.id.tv_zs_setamt);
        request = started(zs);
        controller.pause();
        set = Robolectric.buildActivity(SetAmountActivity.class, request).setup().get();
        // A lone "." is accepted but gives amount "0" for the fourth order.
        TestBackend.type(set, R.id.et_set_amount, ".");
        TestBackend.click(set, R.id.tv_setamt_submit);
        shadowOf(zs).receiveResult(request, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        controller.resume();
        TestBackend.waitFor(() -> orders.size() == 4 && payPage(lastOrder()).equals(read(qr)));
        assertEquals("0", lastOrder().get("prdordAmt"));
    }

    @Test
    public void locationUpdatesStartWhenAllowedAndStopWhenTheScreenCloses() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Activity main = TestBackend.logIn(MOBILE, "abc123");
        ActivityController<FastPayActivity> fc = open(main, R.id.ll_home_mobpay, FastPayActivity.class);
        // The location listener is registered when the fast pay screen opens and removed when it
        // is destroyed.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(fc.get().locationListener));
        fc.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(fc.get().locationListener));

        // With location denied, the QR screen starts without registering its listener.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ZhusaoActivity> zc = open(main, R.id.ll_home_zhusao, ZhusaoActivity.class);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(zc.get().locationListener));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // 301 is the request code this screen's handler acts on; once the grant is delivered, the
        // listener is registered.
        zc.get().onRequestPermissionsResult(301, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(zc.get().locationListener));
        // Destroying the screen removes the listener again.
        zc.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(zc.get().locationListener));
    }

    /** What the QR code holds for an order: the app's pay page with the stand-in's url in Base64. */
    private static String payPage(Map<String, Object> order) {
        String url = "https://pay.cardnet.test/qr?prdordNo=" + order.get("prdordNo");
        // The app's QR text must be matched exactly; Base64.DEFAULT wraps lines and ends with a
        // newline, so the same flags must be used here.
        return "http://app.example/ysbei/paypage/#?code=" + android.util.Base64.encodeToString(url.getBytes(), android.util.Base64.DEFAULT);
    }

    private static String read(ImageView view) {
        // A missing drawable gives an empty string; any other drawable must be a BitmapDrawable
        // for the cast to hold.
        if (view.getDrawable() == null) return "";
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void passiveScanCollectsByThePayersCode() {
        BeisaoActivity bs = open(TestBackend.logIn(MOBILE, "abc123"), R.id.ll_home_beisao, BeisaoActivity.class).get();
        TestBackend.type(bs, R.id.et_bs_amount, "20");
        TestBackend.type(bs, R.id.et_bs_paycode, "134567890123456789");
        TestBackend.click(bs, R.id.tv_bs_submit);
        // The passive scan takes the payer's code and amount; 20 becomes "2000" on channel "03",
        // paid at once with status "01".
        TestBackend.waitFor(() -> "收款成功".equals(text(bs, R.id.tv_bs_result)));
        assertEquals("2000", lastOrder().get("prdordAmt"));
        assertEquals("03", lastOrder().get("chanCode"));
        assertEquals("01", lastOrder().get("ordstatus"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withoutASettlementCardThePaymentOpensSettlementCards() {
        Map<String, Object> account = TestBackend.backend.accounts.get(MOBILE);
        // Clearing the account's card number and removing the settle cards leaves the account with
        // no settlement card.
        account.put("cardNo", "");
        ((List<Map<String, Object>>) account.get("cards")).removeIf(c -> "settle".equals(c.get("use")));
        FastPayActivity fp = fastPay(R.id.ll_home_mobpay);
        assertEquals("请选择结算银行卡", text(fp, R.id.tv_qrcode_settle_acc));
        submit(fp, "5");
        // Submitting is refused with a toast and opens SettlementCardActivity, and no order is
        // created.
        assertEquals("未设置结算银行卡，请设置结算卡", ShadowToast.getTextOfLatestToast());
        assertEquals(SettleCardActivity.class.getName(), started(fp).getComponent().getClassName());
        assertTrue(orders.isEmpty());
    }
}
