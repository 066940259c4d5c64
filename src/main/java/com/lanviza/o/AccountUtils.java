package com.lanviza.o;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to return the account names that look like e-mail addresses.
 */
public final class AccountUtils {
    /**
     * Logged for any failure while getting the account service, after which the caller still
     * receives an empty list.
     */
    private static String message = "Could not read accounts";

    private static String packageName = "com.lanviza.app";

    /**
     * Never returns null and never throws; any exception is logged and an empty list comes back.
     */
    public static List getAccounts(Context context, String accountType) {
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

            return collectAccounts(accountManager, accountType);
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", message, e);
        }

        return new ArrayList<String>(0);
    }

    public static List getAccounts(Context context) {
        return getAccounts(context, null);
    }

    /**
     * @param accountManager AccountManager object
     * @param accountType account type to collect, or null to collect ALL accounts on the device
     * @return A list of e-mail-like account names on the device
     */
    private static List collectAccounts(AccountManager accountManager, String accountType) {
        List<String> data = new ArrayList<String>();

        try {
            // A null accountType makes AccountManager return accounts of every type.
            for (Account account : accountManager.getAccountsByType(accountType)) {
                if (isValidEmailAccount(account)) {
                    // Duplicate names are skipped, so each name appears once, in first-seen order.
                    if (!data.contains(account.name)) {
                        data.add(account.name);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("TESTFAIRYSDK", "Could not access accounts", e);
        }

        return data;
    }

    /**
     * @param accountManager will collect all accounts
     * @return A list of e-mail-like account names on the device
     */
    private static List collectAccounts(AccountManager accountManager) {
        return collectAccounts(accountManager, null);
    }

    /**
     * @param accountManager AccountManager object
     * @return true, if an e-mail-like account exists, false otherwise
     */
    public static boolean hasAccounts(AccountManager accountManager) {
        return collectAccounts(accountManager, null).size() > 0;
    }

    /**
     * If account and name dont exist, account is not valid.
     * If "@" symbol not in account name, not valid account
     * If no "." symbol after the "@" symbol then not valid email account
     *
     * @param account Account object
     * @return true if account is valid, false otherwise
     */
    private static boolean isValidEmailAccount(Account account) {
        if (account != null && account.name != null) {
            int atIndex = account.name.indexOf("@");
            if (atIndex >= 0) {
                if (account.name.indexOf(".", atIndex + 1) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
