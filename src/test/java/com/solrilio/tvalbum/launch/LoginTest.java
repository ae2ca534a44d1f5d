/*
 * Follows a first launch from an unbound device to the home screen, then a second launch that
 * skips the token query. bindDevice binds the device on SERVER, after which handPlaybackBinder and
 * nextActivity let the login screen move on to TvHomeActivity. SERVER.mRequests is cleared before
 * the second launch so the last check sees only that launch's requests.
 */
package com.solrilio.tvalbum.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.home.TvHomeActivity;
import com.solrilio.tvalbum.preferences.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void bindingOpensHomeAndASecondStartGoesStraightThere() throws Exception {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Not bound yet: the token request is repeated and nothing opens.
        waitFor("two token requests", () -> SERVER.mRequests.stream().filter(r -> r.contains("appquery4token")).count() >= 2);
        assertNull(shadowOf(login).getNextStartedActivity());

        bindDevice(COMPANY_ID);
        handPlaybackBinder();
        TvHomeActivity home = nextActivity(login, TvHomeActivity.class).get();
        User user = mApp.user();
        assertEquals(COMPANY_ID, user.getCompanyId());
        // The stored token and the JWT token are expected to be the same value.
        assertEquals(user.getToken(), user.getJwtToken());
        assertEquals("星河家居生活馆", user.getCompanyName());
        assertEquals("星河家居生活馆", ((TextView) home.findViewById(R.id.tv_company_name)).getText().toString());

        SERVER.mRequests.clear();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        nextActivity(again, TvHomeActivity.class);
        // No token query on the second start means the saved login was reused.
        assertFalse(SERVER.mRequests.stream().anyMatch(r -> r.contains("appquery4token")));
    }
}
