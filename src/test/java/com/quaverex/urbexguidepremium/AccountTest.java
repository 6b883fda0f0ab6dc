/*
 * Drives the account screens through Robolectric: each test builds a real activity, types into its
 * fields, clicks buttons and then checks the last toast, the next started activity and the
 * Firestore and preference state left behind. nextStarted consumes each started intent, so a null
 * after a refused action shows that the action opened nothing. Accounts and activation come from
 * the AppTestSupport helpers, whose services are reset before every test.
 */
package com.quaverex.urbexguidepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 1 to 4: start, register, log in and the activation wall. */
public class AccountTest extends AppTestSupport {

    /**
     * The id must belong to an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegisterActivity register(String username, String email, String password) {
        // setup runs create, start and resume, so the form is on screen before it is filled.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.username, username);
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // click idles the main looper, so the registration callbacks have run by the time this
        // returns.
        click(activity.getWindow().getDecorView(), R.id.register_btn);
        return activity;
    }

    @Test
    public void signedOutStartOpensLoginOnly() {
        MainActivity main = startMain();

        // With no signed-in user, MainActivity hands off to LoginActivity, adds no fragment and
        // finishes itself.
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertNull(front(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerStoresTheUserAndOpensMain() {
        RegisterActivity activity = register("ann", "ann@example.com", "secret1");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = document("users", uid);
        assertEquals("ann", user.get("username"));
        assertEquals("ann@example.com", user.get("email"));
        assertEquals(MainActivity.class.getName(), nextStarted(activity));

        // Same username with a new email is still refused, and the refusal starts no activity.
        RegisterActivity again = register("ann", "other@example.com", "secret1");
        assertEquals(context().getString(R.string.username_email_allready_taken), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(again));
    }

    @Test
    public void registerRefusedAccountAndWayToLogin() {
        // Empty email and password make account creation fail, so no user is signed in afterwards.
        RegisterActivity activity = register("bob", "", "");

        assertEquals(context().getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        click(activity.getWindow().getDecorView(), R.id.already_have_account);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void loginChecksThePassword() {
        // signUp leaves this account signed in; the login screen is still exercised with typed
        // credentials.
        signUp("cat@example.com", "secret1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email, "cat@example.com");
        type(activity, R.id.password, "wrong");
        click(activity.getWindow().getDecorView(), R.id.login_btn);
        assertEquals(context().getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        // The failed attempt started nothing, so the next intent read here can only come from this
        // successful login.
        type(activity, R.id.password, "secret1");
        click(activity.getWindow().getDecorView(), R.id.login_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));

        click(activity.getWindow().getDecorView(), R.id.no_account_yet);
        assertEquals(RegisterActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void expiredActivationDeletesTheActiveCodeAndOpensTheWall() {
        signUp("dan@example.com", "secret1");
        setDocument("activeCodes", "old-code", Map.of("code", "old-code"));
        // getCalculatedDate with -1 gives yesterday in the dd/MM/yyyy pattern that activated()
        // also uses, so the stored code has already expired.
        context().getSharedPreferences("activationCode", Context.MODE_PRIVATE).edit()
                .putString("code", "old-code").putString("expireDate", ActivateActivity.getCalculatedDate("dd/MM/yyyy", -1)).apply();

        MainActivity main = startMain();

        // Startup must both delete the expired code's document and send the user to the activation
        // screen.
        assertNull(document("activeCodes", "old-code"));
        assertEquals(ActivateActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void validActivationKeepsMainOpen() {
        // signedInUser stores a 30-day activation, so startup stays on MainActivity with
        // HomeFragment in front.
        signedInUser("eve");

        MainActivity main = startMain();

        assertNull(nextStarted(main));
        assertTrue(front(main) instanceof HomeFragment);
    }

    @Test
    public void activationRefusesEmptyAndUnknownCodes() {
        signUp("fay@example.com", "secret1");
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();

        click(activity.getWindow().getDecorView(), R.id.activate_btn);
        assertEquals(context().getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion cannot pass on the toast from the empty attempt.
        ShadowToast.reset();
        type(activity, R.id.activation_code, "NOT-A-CODE");
        click(activity.getWindow().getDecorView(), R.id.activate_btn);
        assertEquals(context().getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        // getString returns its own default argument, so this holds only while no expireDate has
        // been stored by the refused attempts.
        assertEquals("11/11/2011", context().getSharedPreferences("activationCode", Context.MODE_PRIVATE).getString("expireDate", "11/11/2011"));

        click(activity.getWindow().getDecorView(), R.id.no_code_yet);
        // The browser intent is implicit, so it is read directly; nextStarted would return null
        // for it.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNotNull(browser.getData());

        // Back does not leave the wall: it starts ActivateActivity again.
        activity.onBackPressed();
        assertEquals(ActivateActivity.class.getName(), nextStarted(activity));
    }
}
