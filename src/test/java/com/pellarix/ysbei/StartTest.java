/*
 * Runs the app's start under Robolectric against a fresh TestBackend: each test starts it and
 * registers one account in setUp and stops it in tearDown. The launcher test checks that
 * MainActivity sends a user who is not logged in to LoginActivity and finishes itself. The login
 * test drives TestBackend.logIn, walks the bottom tabs, then relaunches MainActivity with the
 * in-memory login flag cleared. The last test checks that a rejected password leaves the login
 * screen open.
 */
package com.pellarix.ysbei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellarix.ysbei.activity.LoginActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.globle.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start: launcher, login, the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Registered before any test body runs, so logIn and the typed login form find this
        // account on the backend.
        TestBackend.register("13900000011", "abc123", "李小明");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void withoutLoginTheLauncherOpensTheLoginScreen() {
        // setup() takes the activity through create, start and resume, so any redirect has already
        // been started by the time it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginOpensTheTabsWithTheUsersDataAndIsKeptForTheDay() {
        MainActivity main = TestBackend.logIn("13900000011", "abc123");
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(4, menu.size());
        // navController is read as a static field of MainActivity, not through the activity
        // instance.
        assertEquals(R.id.navigation_home, MainActivity.navController.getCurrentDestination().getId());
        // The new account has no store yet, so the home header shows the no-merchant text instead
        // of a store name.
        assertEquals("未开通商户", ((TextView) main.findViewById(R.id.tv_home_simpname)).getText().toString());

        nav.setSelectedItemId(R.id.navigation_my);
        // The "my" tab's views exist only after the navigation to it has run, so the test waits
        // for them before reading them.
        TestBackend.waitFor(() -> main.findViewById(R.id.tv_my_username) != null);
        assertEquals("未实名用户", ((TextView) main.findViewById(R.id.tv_my_username)).getText().toString());
        // The mobile keeps its first three and last four digits: 13900000011 becomes 139****0011.
        assertEquals("139****0011", ((TextView) main.findViewById(R.id.tv_my_more_info)).getText().toString());
        for (int id : new int[]{R.id.navigation_report, R.id.navigation_share, R.id.navigation_home}) {
            nav.setSelectedItemId(id);
            assertEquals(id, MainActivity.navController.getCurrentDestination().getId());
        }

        // Clearing only the in-memory flag makes the relaunch depend on what the login stored
        // elsewhere; a null next activity means there was no redirect to the login screen.
        User.login = false;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        assertEquals("13900000011", User.uAccount);
    }

    @Test
    public void wrongPasswordShowsTheStandInsMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestBackend.type(login, R.id.et_login_mobile, "13900000011");
        TestBackend.type(login, R.id.et_login_pwd, "wrong1");
        TestBackend.click(login, R.id.ck_login_agree);
        TestBackend.click(login, R.id.tv_login);
        // The login call does not answer at once, so the test polls for the toast with the
        // backend's wrong-password text.
        TestBackend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(User.login);
        // The login button is still found, so the form was not replaced after the failed attempt.
        assertNotNull(login.findViewById(R.id.tv_login));
    }
}
