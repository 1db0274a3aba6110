package com.pellarix.ysbei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.activity.LoginActivity;
import com.pellarix.ysbei.activity.MainActivity;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.StoreCalls;

/** The tests' one helper: starts the backend stand-in in-process, waits for answers, sets up accounts. */
public class TestBackend {
    public static final String ROOT_INVITE = "888888";
    public static Backend backend;

    /** A fresh stand-in on a free port, the app pointed at it, and no session. */
    public static Backend start() throws Exception {
        backend = Backend.start(0);
        String host = "127.0.0.1:" + backend.port();
        Urls.initServer(host);
        Urls.IMG_URL = Urls.UPDATE_URL = "http://" + host + "/";
        User.login = false;
        return backend;
    }

    /** Runs the step while the app's calls reach a path the stand-in doesn't serve (it answers 404). */
    public static void whileServerFails(Runnable step) {
        String root = Urls.ROOT_URL;
        Urls.ROOT_URL = root + "gone/";
        try {
            step.run();
        } finally {
            Urls.ROOT_URL = root;
        }
    }

    public static void stop() {
        if (backend != null) backend.stop();
    }

    /** Runs the main looper until the condition holds (answers come back on it), at most 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no answer in time");
    }

    /** Posts straight to the stand-in, as the app would, and returns REP_BODY. */
    public static JSONObject post(String code, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Urls.ROOT_URL + code).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("REP_BODY");
        }
    }

    /** Registers an account on the stand-in with the root agent's invite code. */
    public static void register(String mobile, String pwd, String name) throws Exception {
        register(mobile, pwd, name, ROOT_INVITE);
    }

    /** Registers an account on the stand-in with that invite code (an account's is in backend.accounts). */
    public static void register(String mobile, String pwd, String name, String inviteCode) throws Exception {
        post(Urls.GET_VERIFY, "custMobile", mobile, "codeType", "01");
        post(Urls.REGISTER, "codeType", "01", "custMobile", mobile, "custName", name, "custpwd", pwd,
                "msgCode", backend.smsCode(mobile), "inviteCode", inviteCode, "appId", "01");
    }

    /**
     * A precondition made on the stand-in's state, as real-name certification would leave it: the
     * account certified, with its default settlement card.
     */
    @SuppressWarnings("unchecked")
    public static void certify(String mobile) {
        Map<String, Object> account = backend.accounts.get(mobile);
        account.put("custStatus", "2");
        account.put("certNo", "110105199001011234");
        account.put("cardNo", "6222020000000001");
        account.put("district", "110105");
        Map<String, String> photos = new HashMap<>();
        for (String photo : List.of("idcardFront", "idcardBack", "cardFront", "cardBack")) photos.put(photo, "1");
        account.put("photos", photos);
        Map<String, Object> card = new HashMap<>();
        card.put("use", "settle");
        card.put("cardNo", "6222020000000001");
        card.put("bankName", "中国工商银行");
        card.put("cardType", "01");
        card.put("mobileNo", mobile);
        card.put("subBranch", "中国工商银行深圳福田支行");
        card.put("cnapsCode", "102584000101");
        card.put("provinceName", "广东省");
        card.put("cityName", "深圳市");
        card.put("settleDefault", "00");
        ((List<Map<String, Object>>) account.get("cards")).add(card);
    }

    /** A precondition on the stand-in's state, as opening a store would leave it: a current store. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> openStore(String mobile, String name) {
        Map<String, Object> account = backend.accounts.get(mobile);
        List<Map<String, Object>> stores = (List<Map<String, Object>>) account.get("stores");
        for (Map<String, Object> other : stores) other.put("ischeck", Boolean.FALSE);
        Map<String, Object> store = new HashMap<>();
        store.put("storeId", backend.nextId("S"));
        store.put("custId", account.get("custId"));
        store.put("merCode", backend.nextId("M"));
        store.put("status", "1");
        store.put("authStatus", "1");
        store.put("simpleName", name);
        store.put("fullName", name);
        store.put("accName", account.get("custName"));
        store.put("accBank", "中国工商银行");
        store.put("accCardno", account.get("cardNo"));
        store.put("accmobile", mobile);
        store.put("settMode", "D1");
        store.put("storeClass", "01");
        store.put("ischeck", Boolean.TRUE);
        StoreCalls.assignTerminals(backend, store);
        stores.add(store);
        return store;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view of a list's row as its adapter makes it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A list's rows without its footers. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The list of the dialog shown under tag, once it is on screen with rows. */
    public static ListView dialogList(Activity a, String tag, int list) {
        waitFor(() -> {
            DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && ((ListView) f.getView().findViewById(list)).getCount() > 0;
        });
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView().findViewById(list);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The app's start for a registered account: launcher, login screen, log in; returns the main screen. */
    public static MainActivity logIn(String mobile, String pwd) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_pwd, pwd);
        ((android.widget.CheckBox) login.findViewById(R.id.ck_login_agree)).setChecked(true);
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
