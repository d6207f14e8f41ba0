/*
 * Robolectric tests of login and logout against an M3sServer, which is started before and stopped
 * after each test. With no stored session, MainActivity finishes and starts LoginActivity. The
 * helper follows that intent, then fills in the card and PIN and taps the login button. The tests
 * check the server's open sessions and SessionManager's logged-in flag after a login, a logout and
 * refused attempts.
 */
package com.dallator.dashboard.ui.activities;

import android.content.Intent;
import android.widget.EditText;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;
import com.dallator.dashboard.common.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.M3sServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private M3sServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
        server = new M3sServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher sends a logged-out driver to the login screen, which the stand-in's answer drives. */
    private LoginActivity loginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No session is stored yet, so the dashboard finishes at once.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the intent MainActivity started, as the real navigation
        // would do.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private void logIn(LoginActivity login, String card, String pin) {
        ((EditText) login.findViewById(R.id.card)).setText(card);
        ((EditText) login.findViewById(R.id.pin)).setText(pin);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void loginOpensTheDashboardAndLogoutClosesTheSession() throws Exception {
        final LoginActivity login = loginScreen();
        logIn(login, "4000123412341234", "1234");
        // The server's answer arrives asynchronously. The login screen finishing is the sign that
        // the login succeeded.
        TestSupport.waitFor(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.getSessionManager(login).isLoggedIn());
        // Exactly one session must be open on the server after one login.
        assertEquals(1, server.getOpenSessions().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        // A newly opened dashboard shows a $0.00 total.
        assertEquals("$0.00", ((android.widget.TextView) main.findViewById(R.id.total)).getText().toString());

        // Logout opens the login screen at once, but the server session closes asynchronously,
        // hence the wait below.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> server.getOpenSessions().isEmpty());

        // The stored login is gone for the next start too.
        assertFalse(SessionManager.getSessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // A new dashboard finishes straight away, just as in loginScreen, because the session is
        // gone.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreenWithTheServersStatus() throws Exception {
        final LoginActivity login = loginScreen();
        logIn(login, "4000123412341234", "9999");
        // The text the server returns for a wrong PIN must appear on screen.
        TestSupport.waitFor(() -> TestSupport.screenText(login).contains("Wrong PIN"));

        // An empty PIN gives a different status message from the wrong PIN.
        logIn(login, "4000123412341234", "");
        TestSupport.waitFor(() -> TestSupport.screenText(login).contains("Card and PIN are required"));

        // After both refusals the screen stays open and no session is stored.
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getSessionManager(login).isLoggedIn());
    }
}
