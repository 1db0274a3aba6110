/*
 * Checks the building blocks every screen relies on: MyHttpClient.post reaching TestBackend on its
 * success and failure paths, BasicResponse reading the REP_BODY envelope, and User saving and
 * restoring a login within a given age. The post helper turns the asynchronous callback into a
 * blocking call by polling a status field that the handler sets.
 */
package com.pellarix.ysbei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The pieces every screen rests on: the post, the answer, the kept login. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The handler writes these fields. A status of 0 means no answer has arrived yet; a real
     * answer always carries a non-zero HTTP code.
     */
    private int status;
    private byte[] body;
    private boolean failed;

    private void post(String code, HashMap<String, String> map) {
        // Only status is reset here, and that is what the wait at the end of the method polls on.
        status = 0;
        MyHttpClient.post(context, code, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                status = statusCode;
                body = responseBody;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                status = statusCode;
                failed = true;
            }
        });
        TestBackend.waitFor(() -> status != 0);
    }

    @Test
    public void postReachesTheStandInAndAnswersOnBothPaths() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("custMobile", "13900000001");
        map.put("codeType", "01");
        // A verification-code request succeeds, and the backend then holds a six-character code
        // for that mobile number.
        post(Urls.GET_VERIFY, map);
        assertFalse(failed);
        assertTrue(new BasicResponse(body, context).getResult().isSuccess());
        assertEquals(6, TestBackend.backend.smsCode("13900000001").length());

        // An unknown transaction code gets a 404, which goes to onFailure.
        post("XX0000.json", map);
        assertTrue(failed);
        assertEquals(404, status);
    }

    @Test
    public void basicResponseReadsSuccessErrorAndMissingBody() throws Exception {
        // The fields sit inside REP_BODY. RSPCOD "000000" counts as success, and getJsonBody
        // exposes the other fields, here total = 3.
        BasicResponse ok = new BasicResponse("{\"REP_BODY\":{\"RSPCOD\":\"000000\",\"RSPMSG\":\"成功\",\"total\":3}}".getBytes(), context).getResult();
        assertTrue(ok.isSuccess());
        assertEquals("成功", ok.getMsg());
        assertEquals(3, ok.getJsonBody().getInt("total"));

        // Any other RSPCOD is not a success, but its RSPMSG is still read as the message.
        BasicResponse error = new BasicResponse("{\"REP_BODY\":{\"RSPCOD\":\"100003\",\"RSPMSG\":\"密码错误\"}}".getBytes(), context).getResult();
        assertFalse(error.isSuccess());
        assertEquals("密码错误", error.getMsg());

        // Without the REP_BODY wrapper, getResult gives null instead of a response.
        assertNull(new BasicResponse("{\"RSPCOD\":\"000000\"}".getBytes(), context).getResult());
    }

    @Test
    public void keptLoginComesBackWithinItsTimeOnly() throws Exception {
        TestBackend.register("13900000002", "abc123", "张三");
        JSONObject login = TestBackend.post(Urls.LOGIN, "custMobile", "13900000002", "custPwd", "abc123");
        // Saves a real login answer, then clears User's in-memory state, so only getServerLogin
        // can bring it back.
        User.SaveServerLogin(context, login);
        User.login = false;
        User.uAccount = null;

        // An allowed age of 86400 accepts the just-saved login and restores the account and name;
        // an age of 0 rejects it and leaves login false.
        assertTrue(User.getServerLogin(context, 86400));
        assertTrue(User.login);
        assertEquals("13900000002", User.uAccount);
        assertEquals("张三", User.uName);

        User.login = false;
        assertFalse(User.getServerLogin(context, 0));
        assertFalse(User.login);

        // Once the saved login is removed, nothing is restored even with the long age.
        User.RemoveServerLogin(context);
        assertFalse(User.getServerLogin(context, 86400));
    }
}
