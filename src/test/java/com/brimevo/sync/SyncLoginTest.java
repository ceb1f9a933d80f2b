/*
 * Drives LoginActivity's account-list callback with a fixed list of three addresses and checks
 * which position, if any, it passes to the auth-code request. Each activity is built with
 * Robolectric, then its service field is swapped by reflection for a stub that records every
 * requested index, so the callback must come after that swap. A required address picks its own
 * position and no requirement picks position zero. An unlisted address or an empty list ends the
 * activity with a cancelled result.
 */
package com.brimevo.sync;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in (switched off in the program, reached here directly): of the accounts the sign-in
 * service lists, the auth code is asked for the one the caller required, by its position.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncLoginTest {
    /**
     * Positions follow this order: a is 0, b is 1, c is 2.
     */
    private static final ArrayList<String> LISTED =
            new ArrayList<>(Arrays.asList("a@mail.example", "b@mail.example", "c@mail.example"));

    @Test
    public void authCodeIsAskedForTheRequiredAccountsPosition() throws Exception {
        ArrayList<Integer> asked = new ArrayList<>();
        LoginActivity found = start("b@mail.example", asked);
        found.onListAccountsAvailable(LISTED);
        assertEquals(Arrays.asList(1), asked);
        assertFalse(found.isFinishing());

        asked.clear();
        LoginActivity any = start(null, asked);
        any.onListAccountsAvailable(LISTED);
        // With no required address the first listed account, position 0, is asked for.
        assertEquals(Arrays.asList(0), asked);

        asked.clear();
        LoginActivity missing = start("d@mail.example", asked);
        missing.onListAccountsAvailable(LISTED);
        assertTrue(asked.isEmpty());
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());

        // no account on the phone: sign-in ends at once, cancelled
        LoginActivity none = start(null, asked);
        none.onListAccountsAvailable(new ArrayList<>());
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    /** Starts sign-in and notes the account index each auth-code request carries. */
    private static LoginActivity start(String requiredEmail, final ArrayList<Integer> asked) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (requiredEmail != null) intent.putExtra(LoginActivity.ARG_ACCOUNT_NAME, requiredEmail);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Set after setup(), so only calls made from the later callback reach this stub.
        Field service = LoginActivity.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(activity, new OAuth2TokenService() {
            @Override
            public void startGetOAuthCode(String cookies, Integer index) {
                asked.add(index);
            }
        });
        return activity;
    }
}
