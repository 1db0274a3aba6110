/*
 * Robolectric tests that drive the account screens from end to end. Each test runs between
 * TestBackend.start and stop, builds each screen from the intent the previous one started, and
 * types and clicks through TestBackend. It checks toasts, screen text and the accounts TestBackend
 * keeps. Replies that come later are awaited with TestBackend.waitFor on a condition. NATIVE
 * graphics mode gives bitmaps real pixels, which the image checks read.
 */
package com.pellarix.ysbei;

import static com.pellarix.ysbei.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellarix.ysbei.activity.AboutActivity;
import com.pellarix.ysbei.activity.ChangeServerActivity;
import com.pellarix.ysbei.activity.FindpaswdActivity;
import com.pellarix.ysbei.activity.FriendShareActivity;
import com.pellarix.ysbei.activity.LoginActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.activity.MarketWebActivity;
import com.pellarix.ysbei.activity.PrivacyActivity;
import com.pellarix.ysbei.activity.RegistActivity;
import com.pellarix.ysbei.activity.UserHelpActivity;
import com.pellarix.ysbei.activity.WechatOpenActivity;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Register, password reset and change, logout, the pages, help, friend share, WeChat page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * The application context is used to read back the caches, the clipboard and the cache folder
     * the app writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component, so one helper follows any screen; the
        // caller's T must match or the cast fails on assignment.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so its views and
        // listeners exist before the test touches them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's start without a login: the launcher opens the login screen. */
    private static LoginActivity loginScreen() throws Exception {
        // Without a login, MainActivity starts LoginActivity, and next builds that.
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static <T extends Activity> T clickTo(Activity from, int id) throws Exception {
        TestBackend.click(from, id);
        return next(from);
    }

    private static void waitToast(String text) {
        // Only the newest toast is compared, so the wait ends when that toast carries the text.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A registered, certified account, logged in, on the My tab. */
    private static MainActivity myTab(String mobile) throws Exception {
        TestBackend.register(mobile, "abc123", "周小云");
        TestBackend.certify(mobile);
        MainActivity main = TestBackend.logIn(mobile, "abc123");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        TestBackend.waitFor(() -> main.findViewById(R.id.tv_my_logout) != null);
        return main;
    }

    /** Logs in on a login screen that shows the given mobile and password. */
    private static void logInWith(LoginActivity login, String mobile, String pwd) throws Exception {
        // The screen must arrive already filled in, which proves the new credentials reached it.
        assertEquals(mobile, text(login, R.id.et_login_mobile));
        assertEquals(pwd, text(login, R.id.et_login_pwd));
        CheckBox agree = login.findViewById(R.id.ck_login_agree);
        // Logging in needs the box ticked; it is clicked only when unticked, so a ticked box is
        // not cleared.
        if (!agree.isChecked()) agree.performClick();
        TestBackend.click(login, R.id.tv_login);
        // A good login finishes this screen, and then the next screen must be MainActivity with
        // User.uAccount set to the mobile.
        TestBackend.waitFor(login::isFinishing);
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(mobile, User.uAccount);
    }

    /** Fills the reset screen, gets the code, confirms; returns the login screen it opens. */
    private static LoginActivity newPassword(FindpaswdActivity find, String mobile, String pwd) throws Exception {
        TestBackend.type(find, R.id.et_resetpwd_verify_phone, mobile);
        TestBackend.type(find, R.id.et_resetpwd_pwd, pwd);
        TestBackend.type(find, R.id.et_resetpwd_pwd_again, pwd);
        TestBackend.click(find, R.id.btn_resetpwd_getverify);
        waitToast("验证码已发送");
        // The code can be read from TestBackend.backend only after the send toast has confirmed it
        // went out.
        TestBackend.type(find, R.id.et_resetpwd_verifyCode, TestBackend.backend.smsCode(mobile));
        TestBackend.click(find, R.id.btn_resetpwd_confirm);
        TestBackend.waitFor(find::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        return next(find);
    }

    @Test
    public void registerChecksTheFormAndTheStandInThenTheAccountLogsIn() throws Exception {
        RegistActivity reg = clickTo(loginScreen(), R.id.tv_login_regist);
        TestBackend.type(reg, R.id.et_reg_username, "13900000021");
        TestBackend.type(reg, R.id.et_reg_password, "abc123");
        TestBackend.type(reg, R.id.et_reg_repassword, "abc124");
        TestBackend.type(reg, R.id.et_reg_custname, "王小五");
        TestBackend.type(reg, R.id.et_reg_invitecode, "123456");
        TestBackend.click(reg, R.id.tv_regist);
        assertEquals("请阅读底部用户协议和隐私协议并勾选同意", ShadowToast.getTextOfLatestToast());
        TestBackend.click(reg, R.id.ck_regist_agreemnt);
        TestBackend.click(reg, R.id.tv_regist);
        assertEquals("登录密码二次输入不一致", ShadowToast.getTextOfLatestToast());

        TestBackend.type(reg, R.id.et_reg_repassword, "abc123");
        TestBackend.click(reg, R.id.tv_reg_getvalid);
        waitToast("验证码已发送");
        String code = TestBackend.backend.smsCode("13900000021");
        // A wrong code one above the real one, still six digits: 123456 gives 123457, and 999999
        // wraps to 000000.
        TestBackend.type(reg, R.id.et_reg_validcode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        TestBackend.click(reg, R.id.tv_regist);
        waitToast("验证码错误");
        TestBackend.type(reg, R.id.et_reg_validcode, code);
        TestBackend.click(reg, R.id.tv_regist);
        // With the right code the invite code is checked next; an unknown one must leave no
        // account behind.
        waitToast("邀请码不存在");
        assertFalse(TestBackend.backend.accounts.containsKey("13900000021"));

        TestBackend.type(reg, R.id.et_reg_invitecode, TestBackend.ROOT_INVITE);
        // Inside whileServerFails each attempt must end in the network-error toast with the screen
        // left open; the next click outside it succeeds.
        TestBackend.whileServerFails(() -> {
            TestBackend.click(reg, R.id.tv_regist);
            waitToast("网络错误 请检查网络连接是否正常");
            assertFalse(reg.isFinishing());
        });
        TestBackend.click(reg, R.id.tv_regist);
        TestBackend.waitFor(reg::isFinishing);
        Map<String, Object> account = TestBackend.backend.accounts.get("13900000021");
        assertEquals("王小五", account.get("custName"));
        // The referrer stored is the mobile of the account behind ROOT_INVITE.
        assertEquals("13800000000", account.get("referrer"));
        logInWith(next(reg), "13900000021", "abc123");
    }

    @Test
    public void resetPasswordFromTheLoginScreen() throws Exception {
        TestBackend.register("13900000022", "abc123", "陈小六");
        FindpaswdActivity find = clickTo(loginScreen(), R.id.tv_login_findpwd);
        assertEquals("密码重置", find.getSupportActionBar().getTitle());
        logInWith(newPassword(find, "13900000022", "xyz789"), "13900000022", "xyz789");
        // Posting the old password to Urls.LOGIN directly shows that the reset replaced it, not
        // only that the new one works.
        JSONObject old = TestBackend.post(Urls.LOGIN, "custMobile", "13900000022", "custPwd", "abc123");
        assertEquals("密码错误", old.getString("RSPMSG"));
    }

    @Test
    public void changePasswordFromMyTabThenLogInAgain() throws Exception {
        MainActivity main = myTab("13900000023");
        FindpaswdActivity find = clickTo(main, R.id.tv_my_modify_passwd);
        assertEquals("修改密码", find.getSupportActionBar().getTitle());
        logInWith(newPassword(find, "13900000023", "new456"), "13900000023", "new456");
        // TestBackend's record holds the new password itself.
        assertEquals("new456", TestBackend.backend.accounts.get("13900000023").get("custPwd"));
    }

    @Test
    public void logoutDropsTheKeptLoginAndCaches() throws Exception {
        MainActivity main = myTab("13900000024");
        // Both caches are written first, so the checks below prove the logout removed them.
        User.SaveDatacache(context, "home", new JSONObject("{\"total\":1}"));
        User.SaveDatacache(context, "userinfo", new JSONObject("{\"custName\":\"周小云\"}"));
        assertTrue(clickTo(main, R.id.tv_my_logout) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertFalse(User.login);
        assertNull(User.getDatacacheWithtime(context, "home"));
        assertNull(User.getDatacacheWithtime(context, "userinfo"));
        assertEquals("", User.getUserLogin(context));
        // The saved login and the agreement tick are dropped as well.
        assertFalse(User.getAgreCheck(context));

        // A fresh launcher must route to the login screen again, so no kept login survives the
        // logout.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesOpenFromTheLoginScreenAndMyTab() throws Exception {
        LoginActivity login = loginScreen();
        PrivacyActivity privacy = clickTo(login, R.id.tv_login_privacy);
        assertEquals("隐私政策", privacy.getSupportActionBar().getTitle());
        View page = ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString().contains("实名认证"));

        // Kept so the checks can show that choosing a server option changes only the tips text,
        // not Urls.ROOT_URL.
        String root = Urls.ROOT_URL;
        ChangeServerActivity server = clickTo(login, R.id.tv_login_server);
        TestBackend.click(server, R.id.cb_server_product);
        assertEquals("使用正式服务器登录", text(server, R.id.tv_setserver_tips));
        TestBackend.click(server, R.id.cb_server_demo);
        assertEquals("请选择或者输入服务器地址并包含端口号", text(server, R.id.tv_setserver_tips));
        assertEquals(root, Urls.ROOT_URL);

        RegistActivity reg = clickTo(login, R.id.tv_login_regist);
        MarketWebActivity web = clickTo(reg, R.id.tv_regist_agreement);
        assertEquals("http://app.wallet.example/agreement/index.html", shadowOf((WebView) web.findViewById(R.id.wv_market)).getLastLoadedUrl());
        web = clickTo(reg, R.id.tv_regist_policy);
        assertEquals("http://app.wallet.example/policy/index.html", shadowOf((WebView) web.findViewById(R.id.wv_market)).getLastLoadedUrl());

        MainActivity main = myTab("13900000025");
        web = clickTo(main, R.id.ll_my_adbanner);
        // The banner page carries the logged-in customer's id in its query.
        assertEquals("http://app.example/ysbei/cashpage/index.html?custId=" + User.uCustId,
                shadowOf((WebView) web.findViewById(R.id.wv_market)).getLastLoadedUrl());
        AboutActivity about = clickTo(main, R.id.tv_my_about);
        assertEquals("商户收款", text(about, R.id.tv_about_name));
        assertEquals("版本 1.0", text(about, R.id.tv_about_version));
        TestBackend.click(main, R.id.tv_my_kefu);
        Intent kefu = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, kefu.getAction());
        assertEquals("https://work.weixin.qq.com/kfid/KFID_PLACEHOLDER", kefu.getDataString());
    }

    @Test
    public void helpTopicsComeFromTheStandInAndOpenTheirText() throws Exception {
        UserHelpActivity help = clickTo(myTab("13900000026"), R.id.tv_my_question);
        ListView list = help.findViewById(R.id.lv_user_help_list);
        // Four topics arrive from TestBackend, and the empty-state view must then be hidden.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(View.GONE, help.findViewById(R.id.ll_help_nodata).getVisibility());
        // getView builds row 1 outside the list, so clicking its title toggles only that row's
        // content.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("忘记密码怎么办？", ((TextView) row.findViewById(R.id.tv_item_help_title)).getText().toString());
        TextView content = row.findViewById(R.id.tv_item_help_content);
        assertEquals(View.GONE, content.getVisibility());
        row.findViewById(R.id.tv_item_help_title).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(content.getText().toString().startsWith("在登录页点击“忘记密码”"));
    }

    /** Every row on screen shows its own image, the colour of its file on the stand-in. */
    private static boolean imagesShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.iv_mode_big);
            // Rows without that image view are skipped.
            if (image == null) continue;
            if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            int[] colours = {0xFFD9534F, 0xFFF0AD4E, 0xFF5CB85C, 0xFF5BC0DE, 0xFF337AB7, 0xFF8E44AD, 0xFF16A085};
            // getChildAt counts from the first visible row, so adding getFirstVisiblePosition
            // gives the row's place in the whole list; row 2 is expected to hold 0xFF5CB85C.
            assertEquals(colours[list.getFirstVisiblePosition() + i], bitmap.getPixel(0, 0));
        }
        // At least two children must be on screen, so an empty list, or one not yet laid out, does
        // not count as shown.
        return list.getChildCount() > 1;
    }

    @Test
    public void friendShareListPagesShowsImagesCopiesAndRefreshes() throws Exception {
        FriendShareActivity share = clickTo(myTab("13900000027"), R.id.tv_my_frends);
        ListView list = share.findViewById(R.id.lv_wenan_listview);
        // The first page gives 6 in getCount, and the wait also holds until every visible image
        // has loaded.
        TestBackend.waitFor(() -> list.getCount() == 6 && imagesShown(list));
        assertEquals("点击加载更多!", text(share, R.id.tv_item_loadmore));
        File cached = new File(context.getCacheDir(), "imgcache/ATT000000101.png");
        assertTrue(cached.exists());

        // The second page brings the count to 8; after that the footer reports there is no more,
        // and a further click only toasts.
        TestBackend.click(share, R.id.tv_item_loadmore);
        TestBackend.waitFor(() -> list.getCount() == 8);
        assertEquals("没有更多了!", text(share, R.id.tv_item_loadmore));
        TestBackend.click(share, R.id.tv_item_loadmore);
        assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());

        // Copy on the first row puts that row's text on the clipboard and toasts.
        list.getChildAt(0).findViewById(R.id.tv_item_mode_copy).performClick();
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("开店收款一部手机就够，刷卡、扫码、刷脸都能收。", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Clearing the cache deletes the saved file; the refresh reloads the first page and its
        // images, which writes the file again.
        shadowOf(share).clickMenuItem(R.id.menu_item_clean_cache);
        assertFalse(cached.exists());
        shadowOf(share).clickMenuItem(R.id.menu_item_img_refresh);
        TestBackend.waitFor(() -> list.getCount() == 6 && cached.exists() && imagesShown(list));
    }

    @Test
    public void wechatPageShowsTheCodeAndSavesIt() throws Exception {
        WechatOpenActivity open = clickTo(myTab("13900000028"), R.id.tv_my_weopen);
        ImageView code = open.findViewById(R.id.iv_wechat_open_qrcode);
        // The code is already drawn as a bitmap once the page is set up.
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        TestBackend.click(open, R.id.btn_weopen_saveimg);
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        // The saved picture lies under ysbei on shared storage and must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ysbei/opencode.jpg").length() > 0);
    }
}
