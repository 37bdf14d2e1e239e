package com.umeng.comm.core.nets.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.http.HttpRequestClient;
import com.umeng.comm.core.nets.responses.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * A login request goes through HttpRequestClient to the stand-in community server, and its listener gets
 * the parsed reply on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRequestTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which server.port() then reports for the URL.
        server = StandInServer.start(0);
        System.setProperty("CommunityServerUrl", "http://127.0.0.1:" + server.port() + "/comm/");
    }

    @After
    public void tearDown() {
        System.clearProperty("CommunityServerUrl");
        server.stop();
    }

    @Test
    public void listenerGetsTheServersUser() throws Exception {
        // Holds onStart's marker, then the response, so the order of the two callbacks is checked
        // too.
        final List<Object> events = new ArrayList<Object>();
        CommUser user = new CommUser();
        user.id = "weixin-42";
        user.name = "Ann";
        user.gender = CommUser.Gender.MALE;
        user.age = 30;
        new HttpRequestClient().submit(new LoginRequest(user, new Listeners.FetchListener<LoginResponse>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onComplete(LoginResponse response) {
                events.add(response);
            }
        }));
        // The callbacks are posted to the main looper, so it is idled until two events arrive or
        // ten seconds pass; after a timeout events.get(1) throws IndexOutOfBoundsException and the
        // test fails.
        for (long end = System.currentTimeMillis() + 10000; events.size() < 2
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("start", events.get(0));
        LoginResponse response = (LoginResponse) events.get(1);
        assertEquals(0, response.errCode);
        // The server gives the user its own id starting with "u", not the id sent in the request.
        assertTrue(response.result.id.startsWith("u"));
        assertEquals("Ann", response.result.name);
        assertEquals(CommUser.Gender.MALE, response.result.gender);
        assertEquals(30, response.result.age);
    }
}
