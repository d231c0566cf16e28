/*
 * Runs the HTTP helpers against a local BackendStandIn. setUp points
 * AsyncHttpClient.BACKEND_PROPERTY at it, so requests written for production hosts land there, and
 * tearDown undoes this and signs the user out. Each request reports through a TextHandler to the
 * shared Answer, and await pumps the main looper until that Answer is filled.
 */
package com.quanotra.skxwy.framework;

import android.os.Looper;

import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every request carries, the address setting, and how answers reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private BackendStandIn backend;
    private final Answer answer = new Answer();

    /**
     * Records the last callback; code stays -1 until either callback fires, and await polls for
     * that change.
     */
    static class Answer implements HttpClientCallBack {
        int code = -1;
        boolean failed;
        String text;

        @Override
        public void onTextSuccess(int requestCode, Header[] headers, String content) {
            code = requestCode;
            text = content;
        }

        @Override
        public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
            code = requestCode;
            failed = true;
            text = content;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        System.setProperty(AsyncHttpClient.BACKEND_PROPERTY, backend.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(AsyncHttpClient.BACKEND_PROPERTY);
        backend.stop();
        // Clearing the user keeps a signed-in token from leaking into
        // signedOutRequestCarriesNoToken, which needs APPCache.user to be null.
        APPCache.user = null;
    }

    private void await() throws InterruptedException {
        // Polls at most 250 times at 20 ms each, about 5 seconds, and returns silently on timeout,
        // leaving code at -1 so the assertions fail.
        for (int i = 0; i < 250 && answer.code == -1; i++) {
            Thread.sleep(20);
            // Runs whatever has been posted to the main looper, where a callback delivered through
            // it would otherwise keep waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedInRequestReachesTheStandInWithTokenPathAndQuery() throws Exception {
        User user = new User();
        user.setTokenId("token-9");
        APPCache.user = user;
        backend.answer("/rest/wy/work/list", "{\"resultCode\":1}");

        RequestParams params = HttpClientUtils.getBaseRequestParams(RuntimeEnvironment.getApplication());
        params.put("page", "2");
        HttpClientUtils.newClient().post("https://api.property-app.example/rest/wy/work/list?v=3", params,
                new TextHandler(7, answer));
        await();

        assertEquals(7, answer.code);
        assertFalse(answer.failed);
        assertEquals("{\"resultCode\":1}", answer.text);
        BackendStandIn.Request request = backend.last("/rest/wy/work/list");
        assertEquals("POST", request.method);
        assertEquals("v=3", request.query);
        // tokenId comes from APPCache.user through getBaseRequestParams, and page comes from the
        // explicit put.
        assertEquals("token-9", request.param("tokenId"));
        assertEquals("2", request.param("page"));
    }

    @Test
    public void signedOutRequestCarriesNoToken() {
        assertFalse(HttpClientUtils.getBaseRequestParams(RuntimeEnvironment.getApplication()).has("tokenId"));
    }

    @Test
    public void refusedRequestGoesToOnTextFailureWithItsCode() throws Exception {
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/none", new RequestParams(),
                new TextHandler(3, answer));
        await();

        assertEquals(3, answer.code);
        assertTrue(answer.failed);
        assertTrue(answer.text.contains("/rest/wy/none"));
    }

    @Test
    public void addressSettingKeepsPathAndQueryAndUnsetKeepsTheAddress() {
        System.setProperty(AsyncHttpClient.BACKEND_PROPERTY, "http://127.0.0.1:8080/");
        // Scheme, host, port 8443 and the #top fragment are all dropped, and only /rest/a?b=1 is
        // appended to the base, with no doubled slash.
        assertEquals("http://127.0.0.1:8080/rest/a?b=1",
                AsyncHttpClient.redirect("https://api.property-app.example:8443/rest/a?b=1#top"));
        System.clearProperty(AsyncHttpClient.BACKEND_PROPERTY);
        // With the property cleared, the URL comes back unchanged.
        assertEquals("https://api.property-app.example/rest/a?b=1",
                AsyncHttpClient.redirect("https://api.property-app.example/rest/a?b=1"));
    }
}
