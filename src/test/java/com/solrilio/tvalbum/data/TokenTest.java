/*
 * Tests token handling against the test server. obtainToken reports through a listener, and the
 * test records each answer in mHeard and raises mAnswered for waitFor to poll. A device gets and
 * stores a token only once it is bound to a company. A revoked device is logged out and an app
 * restart is scheduled. A request made with an expired token is answered after a renewal and a
 * repeat of that request. A last test checks how Product expands a relative big-picture path.
 */
package com.solrilio.tvalbum.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.Gson;
import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.api.v1.EmployeeRepository;
import com.solrilio.tvalbum.api.v1.OnTokenExpiredListener;
import com.solrilio.tvalbum.api.v1.ResponseWrap;
import com.solrilio.tvalbum.api.v1.V1ApiService;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.preferences.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

public class TokenTest extends AppTest {

    /** What obtainToken reported: [0] the token call's result, [1] the logout's answer. */
    private final Object[] mHeard = new Object[2];
    /**
     * volatile makes the flag, written in a listener callback, visible to the test thread that
     * polls it, whichever thread runs the callback.
     */
    private volatile boolean mAnswered;

    private void obtainToken() {
        // Each call uses a new data source; its only output here is whichever listener method it
        // calls.
        new BaseDataSource().obtainToken(new OnTokenExpiredListener() {
            @Override
            public void onTokenObtain(JsonToken jsonToken) {
                mHeard[0] = jsonToken;
                mAnswered = true;
            }

            @Override
            public <T> void onLogout(ResponseWrap<T> token) {
                mHeard[1] = token;
                mAnswered = true;
            }
        });
    }

    @Test
    public void obtainTokenStoresTheTokenOnlyForABoundDevice() throws Exception {
        User user = mApp.user();
        obtainToken();
        waitFor("the token answer", () -> mAnswered);
        // Before binding, neither a token is reported nor one is stored for the user.
        assertNull(mHeard[0]);
        assertNull(user.getToken());

        bindDevice(COMPANY_ID);
        // The flag is cleared first; otherwise the wait below would end at once on the earlier
        // answer.
        mAnswered = false;
        obtainToken();
        waitFor("the token answer", () -> mAnswered);
        // The expected token is the one the server issued to its first bound device.
        String token = SERVER.mData.devices.get(0).token;
        assertEquals(token, ((JsonToken) mHeard[0]).getToken());
        assertEquals(token, user.getToken());
        assertEquals(token, user.getJwtToken());
        assertEquals(COMPANY_ID, user.getCompanyId());
    }

    @Test
    public void aLoggedOutDeviceRestartsTheApp() throws Exception {
        bindDevice(COMPANY_ID);
        SERVER.mData.devices.get(0).revoked = true;
        // assertQuits runs the token call and expects the app to quit, after which the logout
        // answer is read from mHeard.
        assertQuits(this::obtainToken);
        assertEquals(400, ((ResponseWrap<?>) mHeard[1]).getStatus());
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is the restart that follows the quit.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestRepeated() throws Exception {
        bindDevice(COMPANY_ID);
        // The stored JWT is replaced with one the server will not accept, which forces a renewal.
        mApp.user().saveJwtToken("expired-token");
        // A one-element array lets the lambda hand the result back to the test method.
        final List<?>[] employees = new List<?>[1];
        new EmployeeRepository(COMPANY_ID).request(result -> employees[0] = result);
        waitFor("the employees", () -> employees[0] != null);
        assertEquals(3, employees[0].size());
        assertEquals("王小明", ((Map<?, ?>) employees[0].get(0)).get("name"));
        assertEquals(SERVER.mData.devices.get(0).token, mApp.user().getJwtToken());
        // Two employee-list requests mean the first was refused, the token was renewed, and the
        // same request was repeated once.
        assertEquals(2, SERVER.mRequests.stream().filter(r -> r.contains("getlistfortv")).count());
        // Neither the token header nor the answer that hands the token out reaches the device log.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").stream().noneMatch(log -> log.msg.contains(mApp.user().getJwtToken())));
    }

    @Test
    public void aRelativeBigPictureIsExpandedLikeTheMainPicture() {
        Product product = new Gson().fromJson("{\"main_picture\":\"p/1.jpg\",\"main_picture_big\":\"p/1-big.jpg\"}", Product.class);
        // Worked example: the relative path p/1-big.jpg becomes OSS_ENDPOINT, then p/1-big.jpg,
        // then /webp, the same expansion the main picture gets.
        assertEquals(V1ApiService.OSS_ENDPOINT + "p/1-big.jpg/webp", product.getImageUrl());
    }
}
