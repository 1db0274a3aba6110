/*
 * Holds the session in static fields that any screen reads, and keeps parts of it in the private
 * preferences file Constant.USER_INFO. Stored there are the login answer, the last account, the
 * agreement tick, the chosen store, the open-store draft, keyed data caches and per-card CVN
 * entries; images go as PNG files in the cache folder. SaveServerLogin and getServerLogin both
 * fill the fields through setLoginInfo, and getServerLogin then overlays the stored store. Cached
 * JSON carries a "time" stamp, and age compares it with now to judge freshness.
 */
package com.pellarix.ysbei.globle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.beans.BasicResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.ImageUtil;
import com.pellarix.ysbei.utils.TimeUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The session: the logged-in user, the current store and the figures the screens share, in static
 * fields. The login, the caches and the drafts are kept in the app's SharedPreferences (images as
 * files), so a login of the last day comes back on a new start.
 */
public class User {
    /**
     * Set true only by SaveServerLogin and getServerLogin here. ReportFragment checks it before
     * asking for orders, and getStoreInfo ignores its answer while it is false.
     */
    public static boolean login = false;
    public static String uCustId, uAccount, uName, uCertNo, uOpenId, merClass;
    public static int uStatus, cardBundingStatus, storeNumber;
    public static String inviteCode, invitNum, invitcertnum, userFlg, cashLevel, appStatus, txlowlimit;
    // 结算卡
    public static String settcardNo, settCardtype, settissnam, settleMobile;
    // 当前门店
    public static String simpleName, storeId, storeMerCode, settleMode, accCardno, accMobile;
    public static String longitude, latitude;
    // 奖金池与提现
    public static String priRatio, poolAmount, totalProf, deposite, applyAmt;
    public static String amountTotal, amountFrozen, amountNewer, depositeNewer, applyNewer, amountFenrun, depositeFenrun, applyFenrun;
    public static String saomaAmt, saomadeposite, saomaApply, amountFx, depositeFx, applyFx;
    // 费率
    public static String wxrateD0, wxrateD1, alirateD0, alirateD1, ysfrateD0, ysfrateD1, uprateD0, facerateD0;
    public static String wxFeeD0, wxFeeD1, aliFeeD0, aliFeeD1, ysfFeeD0, ysfFeeD1, upFeeD0, faceFeeD0;

    /**
     * Keys in the preferences file. CACHE and CVN are prefixes joined to a caller's key, for
     * example "cache_report", or "cvn_" followed by a card number.
     */
    private static final String LOGIN = "server_login";
    private static final String ACCOUNT = "user_login";
    private static final String AGREE = "agree_check";
    private static final String STORE = "store_info";
    private static final String OPEN_STORE = "open_store";
    private static final String CACHE = "cache_";
    private static final String CVN = "cvn_";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constant.USER_INFO, Context.MODE_PRIVATE);
    }

    /**
     * A missing value and one that does not parse both come back as null, so callers treat a
     * damaged entry like no entry.
     */
    private static JSONObject read(Context context, String key) {
        String text = sp(context).getString(key, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void remove(Context context, String key) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after sees the removal.
        sp(context).edit().remove(key).apply();
    }

    /**
     * Age as calDateDifferent returns it; callers compare it with a number of seconds.
     */
    private static long age(JSONObject json) {
        return Long.parseLong(TimeUtils.calDateDifferent(json.optString("time"), TimeUtils.getCurTimeStr()));
    }

    /** Fills the session from a login answer (also the answer of Urls.UPDATELOGIN). */
    public static void setLoginInfo(JSONObject body) {
        // Every field is read with opt methods, so a key missing from the answer sets its field to
        // an empty string or 0 instead of keeping the old value.
        uCustId = body.optString("custId");
        uAccount = body.optString("custMobile");
        uName = body.optString("custName");
        uStatus = body.optInt("custStatus");
        uCertNo = body.optString("certNo");
        uOpenId = body.optString("openId");
        merClass = body.optString("merClass");
        settcardNo = body.optString("cardNo");
        inviteCode = body.optString("inviteCode");
        invitNum = body.optString("invitNum");
        invitcertnum = body.optString("invitcertnum");
        userFlg = body.optString("userFlg");
        cashLevel = body.optString("cashLevel");
        txlowlimit = body.optString("txlowlimit");
        storeNumber = body.optInt("storeNumber");
        storeId = body.optString("storeId");
        simpleName = body.optString("simpleName");
        storeMerCode = body.optString("merCode");
        settleMode = body.optString("settMode");
        accCardno = body.optString("accCardno");
        accMobile = body.optString("accmobile");
    }

    /** Keeps the login with its time and fills the session from it. */
    public static void SaveServerLogin(Context context, JSONObject body) {
        try {
            // The stamp goes onto the caller's body object itself before it is stored, so
            // getServerLogin can later measure the login's age.
            body.put("time", TimeUtils.getCurTimeStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sp(context).edit().putString(LOGIN, body.toString()).apply();
        setLoginInfo(body);
        login = true;
    }

    /** Brings back a login kept less than the given seconds ago, with the store chosen since. */
    public static boolean getServerLogin(Context context, int seconds) {
        JSONObject body = read(context, LOGIN);
        // For example, with seconds 86400 a login saved 3600 seconds ago is restored and one saved
        // 90000 seconds ago is not; an age equal to the limit also fails.
        if (body == null || age(body) >= seconds) {
            return false;
        }
        setLoginInfo(body);
        // A store saved by SaveStoreInfo overrides the login's own store fields. Its code is read
        // from "storeCode", while the login answer uses "merCode".
        JSONObject store = read(context, STORE);
        if (store != null) {
            simpleName = store.optString("simpleName");
            storeId = store.optString("storeId");
            storeMerCode = store.optString("storeCode");
            settleMode = store.optString("settMode");
            storeNumber = store.optInt("storeNumber");
            accCardno = store.optString("accCardno");
            accMobile = store.optString("accmobile");
        }
        login = true;
        return true;
    }

    /** Reloads the account and its current store from the server. */
    public static void getStoreInfo(final Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("custId", uCustId);
        map.put("custMobile", uAccount);
        MyHttpClient.post(context, Urls.UPDATELOGIN, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    BasicResponse response = new BasicResponse(responseBody, context).getResult();
                    // login is checked again because the user may have logged out while the
                    // request ran; a late answer must not refill the session.
                    if (response != null && response.isSuccess() && login) {
                        JSONObject body = response.getJsonBody();
                        JSONObject kept = read(context, LOGIN);
                        if (kept != null) {
                            // The old stamp is copied over so refreshing the account does not
                            // extend how long the kept login stays valid.
                            body.put("time", kept.optString("time"));
                            sp(context).edit().putString(LOGIN, body.toString()).apply();
                        }
                        setLoginInfo(body);
                        // The stored store is dropped so the next getServerLogin keeps the store
                        // fields from this fresh answer.
                        remove(context, STORE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public static void RemoveServerLogin(Context context) {
        remove(context, LOGIN);
    }

    /** The mobile number last logged in with, for the login form. */
    public static void SaveUserLogin(Context context, String account) {
        sp(context).edit().putString(ACCOUNT, account).apply();
    }

    public static String getUserLogin(Context context) {
        return sp(context).getString(ACCOUNT, "");
    }

    public static void RemoveUserLogin(Context context) {
        remove(context, ACCOUNT);
    }

    /** Whether the privacy agreement was ticked on the login screen. */
    public static void saveAgreCheck(Context context, boolean checked) {
        sp(context).edit().putBoolean(AGREE, checked).apply();
    }

    public static boolean getAgreCheck(Context context) {
        return sp(context).getBoolean(AGREE, false);
    }

    public static void removeAgreCheck(Context context) {
        remove(context, AGREE);
    }

    /** The user's own caches: user info, current store and the open-store draft. */
    public static void RemoveUserCache(Context context) {
        // Clears the "userinfo" data cache, the store and the draft. The login, the account, the
        // agreement tick and the CVN entries stay.
        remove(context, CACHE + "userinfo");
        remove(context, STORE);
        remove(context, OPEN_STORE);
    }

    public static void SaveDatacache(Context context, String key, JSONObject json) {
        try {
            // The stamp goes on a copy made by a JSON round trip, so the caller's object (often a
            // live REP_BODY that is shown next) gets no "time" key.
            JSONObject copy = new JSONObject(json.toString());
            copy.put("time", TimeUtils.getCurTimeStr());
            sp(context).edit().putString(CACHE + key, copy.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The cached data with its "time", or null. */
    public static JSONObject getDatacacheWithtime(Context context, String key) {
        return read(context, CACHE + key);
    }

    public static void RemoveDatacache(Context context, String key) {
        remove(context, CACHE + key);
    }

    public static void saveUserinfocache(Context context, JSONObject json, String key) {
        SaveDatacache(context, key, json);
    }

    /** The cached user info if it is younger than the given seconds, else null. */
    public static JSONObject getUserinfocache(Context context, String key, int seconds) {
        JSONObject json = read(context, CACHE + key);
        // Same test as for the login: an entry whose age equals the given seconds counts as stale
        // and gives null.
        return json == null || age(json) >= seconds ? null : json;
    }

    public static void SaveStoreInfo(Context context, JSONObject json) {
        sp(context).edit().putString(STORE, json.toString()).apply();
    }

    public static void RemoveStoreInfo(Context context) {
        remove(context, STORE);
    }

    /** One field of the open-store form's draft. */
    public static void SaveOpenStoreCache(Context context, String key, Object value) {
        // Reads, changes and rewrites the whole draft, so each call adds or replaces one key and
        // keeps the others.
        JSONObject draft = read(context, OPEN_STORE);
        try {
            if (draft == null) draft = new JSONObject();
            draft.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sp(context).edit().putString(OPEN_STORE, draft.toString()).apply();
    }

    public static JSONObject getStoreCache(Context context) {
        return read(context, OPEN_STORE);
    }

    private static File imgDir(Context context) {
        return new File(context.getCacheDir(), "imgcache");
    }

    public static void SaveImgCache(Context context, String key, Bitmap bitmap) {
        File dir = imgDir(context);
        // The folder is made on first use. The file name is the key plus ".png", so saving under
        // the same key overwrites.
        dir.mkdirs();
        ImageUtil.save(bitmap, new File(dir, key + ".png").getPath(), Bitmap.CompressFormat.PNG);
    }

    public static Bitmap getCacheimg(Context context, String key) {
        File file = new File(imgDir(context), key + ".png");
        // A missing file gives null; decodeFile also returns null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void cleanImgcache(Context context) {
        File[] files = imgDir(context).listFiles();
        // listFiles is null when the folder was never made. Only files directly inside the folder
        // are deleted.
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /** A credit card's expiry and CVN, kept on this phone so the next payment needs no typing. */
    public static void saveCvnCache(Context context, String cardNo, String expire, String cvncode) {
        JSONObject json = new JSONObject();
        try {
            json.put("expire", expire);
            json.put("cvncode", cvncode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One entry per card number; saving again for the same card replaces its expiry and CVN.
        sp(context).edit().putString(CVN + cardNo, json.toString()).apply();
    }

    public static Map<String, String> getCvnCache(Context context, String cardNo) {
        JSONObject json = read(context, CVN + cardNo);
        // null means no entry for that card. Otherwise both keys are present, as empty strings if
        // the stored JSON lacks them.
        if (json == null) return null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("expire", json.optString("expire"));
        map.put("cvncode", json.optString("cvncode"));
        return map;
    }

    public static void removeCvnCache(Context context, String cardNo) {
        remove(context, CVN + cardNo);
    }
}
