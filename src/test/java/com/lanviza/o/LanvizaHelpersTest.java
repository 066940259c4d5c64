/*
 * Exercises two helpers. AccountUtils lists the device's account names that pass its email check,
 * optionally for one account type, and tells whether any exist. DialogUtils.dismissDialog closes a
 * dialog without letting a null dialog or a throwing dismiss escape.
 */
package com.lanviza.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanvizaHelpersTest {

    @Test
    public void getAccountsReturnsEachEmailLikeNameOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.get(app);
        shadowOf(manager).addAccount(new Account("anna@mail.example", "com.google"));
        shadowOf(manager).addAccount(new Account("anna@mail.example", "com.other"));
        shadowOf(manager).addAccount(new Account("no-domain@localhost", "com.google"));
        shadowOf(manager).addAccount(new Account("plainname", "com.google"));
        shadowOf(manager).addAccount(new Account("bert@mail.example", "com.other"));

        // The expected lists show anna only once, though two account types hold it. They also show
        // no-domain@localhost and plainname left out, and the names kept in the order they were
        // added. With the type filter, only the com.google email remains.
        assertEquals(Arrays.asList("anna@mail.example", "bert@mail.example"), AccountUtils.getAccounts(app));
        assertEquals(Arrays.asList("anna@mail.example"), AccountUtils.getAccounts(app, "com.google"));
        assertTrue(AccountUtils.hasAccounts(manager));
    }

    @Test
    public void getAccountsWithoutEmailAccountsIsEmpty() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(manager).addAccount(new Account("plainname", "com.google"));

        assertTrue(AccountUtils.getAccounts(RuntimeEnvironment.getApplication()).isEmpty());
        assertFalse(AccountUtils.hasAccounts(manager));
    }

    @Test
    public void dismissDialogIsNullSafeAndSwallowsFailures() {
        DialogUtils.dismissDialog(null);
        // A one-element array lets the anonymous dialog count calls, since it can only capture
        // effectively final locals.
        final int[] dismissed = {0};
        DialogUtils.dismissDialog(new DialogInterface() {
            @Override public void cancel() {
            }

            @Override public void dismiss() {
                dismissed[0]++;
                throw new IllegalStateException("window gone");
            }
        });
        // A count of 1 shows that dismiss was called once and that its exception did not reach the
        // test.
        assertEquals(1, dismissed[0]);
    }
}
