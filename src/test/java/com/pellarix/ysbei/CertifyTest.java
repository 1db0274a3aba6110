/*
 * Runs real-name certification and the user info screen under Robolectric against TestBackend,
 * then checks the backend's account record for what was stored. Each test registers the same
 * account first. The activities involved are built by hand from the intents they start, because
 * Robolectric only records a started activity and does not launch it. The photo helper answers an
 * activity's pick request with a generated JPEG, delivered either as a camera file or as a gallery
 * content URI. The other helpers build on it to fill the two certification pages: identity first,
 * then the bank card.
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static com.pellarix.ysbei.TestBackend.click;
import static com.pellarix.ysbei.TestBackend.dialogList;
import static com.pellarix.ysbei.TestBackend.type;
import static com.pellarix.ysbei.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellarix.ysbei.activity.LoginActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.activity.SettleCardActivity;
import com.pellarix.ysbei.activity.UserCertifyActivity;
import com.pellarix.ysbei.activity.UserInfoActivity;
import com.pellarix.ysbei.activity.WallQrcodeActivity;
import com.pellarix.ysbei.adapter.DistrictAdapter;
import com.pellarix.ysbei.camera.CameraActivity;
import com.pellarix.ysbei.globle.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Real-name certification from Home, and the user info screen from My. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics mode
public class CertifyTest {
    /**
     * MOBILE is the login account; BANK_MOBILE is a separate number, so the card's SMS code is
     * looked up under that number rather than the login one.
     */
    private static final String MOBILE = "13900000051", PWD = "abc123", BANK_MOBILE = "13700000051";

    @Before
    public void setUp() throws Exception {
        // The backend must be running before register posts the new account to it.
        TestBackend.start();
        TestBackend.register(MOBILE, PWD, "王小明");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The live record, not a copy in the test: tests put values into it before a screen loads and
     * read the screen's results back from it.
     */
    private static Map<String, Object> account() {
        return TestBackend.backend.accounts.get(MOBILE);
    }

    /**
     * Taps a photo slot, takes the bottom sheet's choice (0: the slot picks from the gallery itself)
     * and hands back a picture: the capture screen's saved file, or the gallery's content URI.
     */
    private static void photo(Activity activity, int slot, int choice) throws IOException {
        // Blue is the default because the user-info test later checks the uploaded picture's blue
        // channel to tell it apart from a red one.
        photo(activity, slot, choice, Color.BLUE);
    }

    private static void photo(Activity activity, int slot, int choice, int colour) throws IOException {
        click(activity, slot);
        // With choice 0 the slot starts its pick at once, so there is no bottom sheet to tap.
        if (choice != 0) ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The request code both names the camera file and ends the gallery URI, so each slot gets
        // its own picture; for example request code 3 gives CardCamera_3.jpg.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A 320×200 picture of one colour keeps every pixel checkable after JPEG compression at
        // quality 90.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Intent data = new Intent();
        if (choice == R.id.tv_take_photo) {
            // The camera choice must have started CameraActivity; the result then carries the
            // saved file's path in the "image_path" extra.
            assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
            File file = new File(activity.getFilesDir(), "CardCamera_" + started.requestCode + ".jpg");
            Files.write(file.toPath(), jpeg.toByteArray());
            data.putExtra("image_path", file.getPath());
        } else {
            assertEquals(Intent.ACTION_PICK, started.intent.getAction());
            // The gallery choice must be an ACTION_PICK. Its result is a content URI, and the
            // registered supplier makes the resolver return the JPEG bytes, with a fresh stream on
            // each open.
            data.setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A" + started.requestCode));
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(data.getData(),
                    () -> new ByteArrayInputStream(jpeg.toByteArray()));
        }
        // Hands RESULT_OK back against the original intent, so the activity's result handler sees
        // the same request code it asked with.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** Taps the address row and picks province, city and (when asked, -1 not) district by position. */
    private static void pickAddress(Activity activity, int row, int prov, int city, int district) {
        click(activity, row);
        ListView list = dialogList(activity, "ProvCity", R.id.lv_provdialog);
        // One ListView is reused for every level. A province click swaps in the cities, so both
        // clicks go to the same list, with the position also used as the item id.
        list.performItemClick(null, prov, prov);
        list.performItemClick(null, city, city);
        // A negative district stops after the city, which is how the bank's province-and-city row
        // is picked.
        if (district < 0) return;
        // The district list arrives later than the city one, so the helper waits until the adapter
        // has become a DistrictAdapter before clicking.
        waitFor(() -> list.getAdapter() instanceof DistrictAdapter);
        list.performItemClick(null, district, district);
    }

    private static AlertDialog dialogTitled(String title) {
        // Only a prefix of the title is compared, and the helper polls until such a dialog is the
        // latest one shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(title));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Logs in, taps the code-board on Home and confirms the certification dialog. */
    private static UserCertifyActivity openCertify() {
        // The account is not yet certified, so the code-board tile shows a prompt dialog instead
        // of opening its screen, and its positive button starts the certification activity.
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        click(main, R.id.ll_home_mapai);
        dialogTitled("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserCertifyActivity.class, next).setup().get();
    }

    /** The first page: ID photos (camera, gallery), name, the ID number, home address in Shenzhen Futian; Next. */
    private static void identityPage(UserCertifyActivity certify, String idNo) throws IOException {
        // The front photo uses the camera and the rear uses the gallery, so both result paths run
        // on one page.
        photo(certify, R.id.iv_ucert_upload_idfront, R.id.tv_take_photo);
        photo(certify, R.id.iv_ucert_upload_idrear, R.id.tv_take_pic);
        type(certify, R.id.et_ucert_name, "王小明");
        type(certify, R.id.et_ucert_idno, idNo);
        // Positions 1, 1, 0 pick the district whose text the next line asserts.
        pickAddress(certify, R.id.ll_ucerty_aut_address, 1, 1, 0);
        assertEquals("福田区", text(certify, R.id.txt_ucert_district));
        // With valid input, Next reveals the settle-card section (ll_cert_settle); with a 17-digit
        // ID number that section stays hidden.
        click(certify, R.id.btn_user_cert_next);
    }

    /** The bank (ICBC) and its province and city (Shenzhen). */
    private static void bankAndCity(UserCertifyActivity certify) {
        click(certify, R.id.ll_ucert_bankname);
        // Row 0 of the bank dialog is the bank asserted on the next line.
        dialogList(certify, "selectbank", R.id.lv_bankdialog).performItemClick(null, 0, 0);
        assertEquals("中国工商银行", text(certify, R.id.et_ucert_bankname));
        pickAddress(certify, R.id.ll_ucerty_bankprocity, 1, 1, -1);
        type(certify, R.id.et_ucert_carno, "6222021234567890123");
        type(certify, R.id.et_ucert_mobile, BANK_MOBILE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void certificationFromHomeStoresTheCardAndAfterLoginTheGateLetsThrough() throws Exception {
        // Happy path with one wrong code: the full flow from Home, a rejected SMS code, a fresh
        // code after the countdown, then a re-login that the Home gate now lets through.
        UserCertifyActivity certify = openCertify();
        identityPage(certify, "440304199001011234");
        assertEquals(View.VISIBLE, certify.findViewById(R.id.ll_cert_settle).getVisibility());
        bankAndCity(certify);
        click(certify, R.id.ll_ucerty_branch);
        ListView branches = dialogList(certify, "selectbranch", R.id.lv_bankdialog);
        ((TextView) ((View) branches.getParent()).findViewById(R.id.et_bankdialog_search)).setText("南山");
        assertEquals(1, branches.getAdapter().getCount());
        branches.performItemClick(null, 0, 0);
        assertEquals("中国工商银行深圳南山支行", text(certify, R.id.tv_ucert_subbranch));
        click(certify, R.id.tv_ucert_getvalicode);
        waitFor(() -> TestBackend.backend.smsCode(BANK_MOBILE) != null);
        String first = TestBackend.backend.smsCode(BANK_MOBILE);
        // Types a code sure to differ from the one sent: if the sent code is "000000" the test
        // types "111111", otherwise "000000".
        type(certify, R.id.et_ucert_msgCode, first.equals("000000") ? "111111" : "000000");
        photo(certify, R.id.iv_ucert_upload_bankcard, R.id.tv_take_photo);
        photo(certify, R.id.iv_ucert_upload_bankrear, R.id.tv_take_pic);
        click(certify, R.id.tv_ucert_submit);
        // The wrong code is rejected with a toast, and nothing is written to the account yet.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // a submit during the code countdown leaves the code button to it: a new code after 60 s
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Once the 60 seconds have run on the main looper, the submit button shows its plain label
        // again and the code button is enabled.
        assertEquals("提交", text(certify, R.id.tv_ucert_submit));
        assertTrue(certify.findViewById(R.id.tv_ucert_getvalicode).isEnabled());
        click(certify, R.id.tv_ucert_getvalicode);
        // Waits for a code that differs from the first one, so the resend really reached the
        // backend.
        waitFor(() -> !first.equals(TestBackend.backend.smsCode(BANK_MOBILE)));
        type(certify, R.id.et_ucert_msgCode, TestBackend.backend.smsCode(BANK_MOBILE));
        click(certify, R.id.tv_ucert_submit);

        AlertDialog done = dialogTitled("恭喜认证成功");
        Map<String, Object> a = account();
        // Certification writes custStatus "2", the same value User.uStatus holds after the next
        // login.
        assertEquals("2", a.get("custStatus"));
        assertEquals("440304199001011234", a.get("certNo"));
        // The stored district equals the first six digits of the typed ID number.
        assertEquals("440304", a.get("district"));
        assertEquals("6222021234567890123", a.get("cardNo"));
        // The card becomes the account's first card, marked for settlement, and carries the
        // branch's CNAPS code.
        Map<?, ?> card = ((List<Map<?, ?>>) a.get("cards")).get(0);
        assertEquals("settle", card.get("use"));
        assertEquals("00", card.get("settleDefault"));
        assertEquals("102584000102", card.get("cnapsCode"));
        // The rear card photo, picked from the gallery, is recorded with status "1".
        assertEquals("1", ((Map<?, ?>) a.get("photos")).get("cardBack"));

        // Confirming the success dialog starts LoginActivity. Only the password is typed there,
        // and the login finishes its activity once it succeeds.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(certify).getNextStartedActivity()).setup().get();
        type(login, R.id.et_login_pwd, PWD);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(2, User.uStatus);
        click(main, R.id.ll_home_mapai);
        // Now that the account is certified, the same tile opens WallQrcodeActivity directly
        // instead of showing the prompt.
        assertEquals(WallQrcodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certificationChecksPhotosIdNumberAndBranchAndASecondSubmitAfterAFailedCheckWorks() throws Exception {
        // Error path: each check fires its own toast, and submitting with an empty code twice in a
        // row gives the same toast both times without certifying.
        UserCertifyActivity certify = openCertify();
        // Next with no photos chosen is stopped by the missing-picture toast before any other
        // field is checked.
        click(certify, R.id.btn_user_cert_next);
        assertEquals("未选择图片..", ShadowToast.getTextOfLatestToast());
        // A 17-digit ID number is rejected with the 18-digit toast, so the settle-card section
        // stays GONE.
        identityPage(certify, "44030419900101123");
        assertEquals("请输入18位身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, certify.findViewById(R.id.ll_cert_settle).getVisibility());
        type(certify, R.id.et_ucert_idno, "440304199001011234");
        click(certify, R.id.btn_user_cert_next);
        bankAndCity(certify);
        // Asking for a code before a branch is chosen is refused with the choose-branch toast; no
        // SMS is sent.
        click(certify, R.id.tv_ucert_getvalicode);
        assertEquals("请选择银行支行名称", ShadowToast.getTextOfLatestToast());

        photo(certify, R.id.iv_ucert_upload_bankcard, R.id.tv_take_photo);
        photo(certify, R.id.iv_ucert_upload_bankrear, R.id.tv_take_pic);
        for (int i = 0; i < 2; i++) {
            // Clears the latest toast, so the second pass asserts a toast shown by that submit and
            // not the one left over from the first.
            ShadowToast.reset();
            click(certify, R.id.tv_ucert_submit);
            assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        }
        // After only failed submits the account keeps custStatus "0".
        assertEquals("0", account().get("custStatus"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void userInfoShowsTheStandInsDataSendsPhotosForReviewAndTakesBackTheChosenCard() throws Exception {
        // The account is certified before login. The front ID photo's status is set to "3"; after
        // the later upload the test waits for it to turn "1".
        TestBackend.certify(MOBILE);
        ((Map<String, String>) account().get("photos")).put("idcardFront", "3");
        MainActivity main = TestBackend.logIn(MOBILE, PWD);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        waitFor(() -> main.findViewById(R.id.tv_my_username) != null);
        click(main, R.id.tv_my_username);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The user's details load asynchronously, so the test waits for a non-empty name.
        waitFor(() -> !text(info, R.id.tv_user_name).isEmpty());
        assertEquals("王小明", text(info, R.id.tv_user_name));
        assertEquals(account().get("custId"), text(info, R.id.tv_user_custid));
        // The ID number is masked in the middle and the card shows only its first four and last
        // four digits; tapping the eye icon shows the full ID number.
        assertEquals("110105*****1234", text(info, R.id.tv_user_idno));
        assertEquals("6222 **** **** 0001", text(info, R.id.tv_user_settcardno));
        click(info, R.id.iv_ucertm_showid);
        assertEquals("110105199001011234", text(info, R.id.tv_user_idno));
        // Tapping the show-rate view reveals the rate panel with one rate per channel.
        click(info, R.id.tv_user_showrate);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_user_rate_caontain).getVisibility());
        assertEquals("0.38%+3.0元/笔", text(info, R.id.tv_user_wxrated0));
        assertEquals("0.60%+2.0元/笔", text(info, R.id.tv_user_upay_rated0));
        // Tapping the rear ID slot only gives the under-review toast and opens no picker.
        click(info, R.id.iv_user_upload_idrear);
        assertEquals("审核中，无需重复上传", ShadowToast.getTextOfLatestToast());

        click(info, R.id.iv_ucertm_showupload);
        // After the upload section is shown, the front ID slot is filled from the gallery by way
        // of the bottom sheet.
        photo(info, R.id.iv_user_upload_idfront, R.id.tv_take_pic);
        click(info, R.id.iv_ucer_licene_showupload);
        // The licence slot opens the gallery itself (choice 0), and its red picture makes it
        // distinguishable from the blue ID front.
        photo(info, R.id.iv_user_upload_license, 0, Color.RED);
        type(info, R.id.et_merchant_license_no, "91440300MA5F000001");
        // Submitting the licence stores it with status "1" together with the licence number, and
        // shows the success dialog.
        click(info, R.id.btn_merchant_sublicense);
        dialogTitled("提交成功");
        Map<String, String> photos = (Map<String, String>) account().get("photos");
        assertEquals("1", photos.get("license"));
        assertEquals("91440300MA5F000001", account().get("licenseNo"));
        // Submitting the pictures sends the ID front. The test waits for its status to become "1",
        // then decodes the uploaded Base64 JPEG.
        click(info, R.id.btn_usermng__subpicture);
        waitFor(() -> "1".equals(photos.get("idcardFront")));
        byte[] front = Base64.getDecoder().decode(((Map<String, String>) account().get("upload")).get("idcardFront"));
        // A tolerance of 8 allows for JPEG loss; a blue value near 255 shows it is the blue front
        // that was sent, not the red licence.
        assertEquals(255, Color.blue(BitmapFactory.decodeByteArray(front, 0, front.length).getPixel(0, 0)), 8);

        click(info, R.id.iv_ucertm_settcard);
        // The settle-card row starts SettleCardActivity for a result, which is built from that
        // intent.
        ShadowActivity.IntentForResult toCards = shadowOf(info).getNextStartedActivityForResult();
        SettleCardActivity cards = Robolectric.buildActivity(SettleCardActivity.class, toCards.intent).setup().get();
        ListView list = cards.findViewById(R.id.lv_sett_cardlist);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row view is made through the adapter's getView. Tapping its check finishes the card
        // screen with a result naming the chosen card.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_tv_bc_check).performClick();
        assertTrue(cards.isFinishing());
        // Passes the card screen's result code and intent back to the info screen. The info screen
        // then shows that card's full number and stays open.
        shadowOf(info).receiveResult(toCards.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("6222020000000001", text(info, R.id.tv_user_settcardno));
        assertFalse(info.isFinishing());
    }
}
