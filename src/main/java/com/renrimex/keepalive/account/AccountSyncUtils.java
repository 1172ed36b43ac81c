/*
 * Registers one account of the app's own type and sets it to sync against AUTHORITY both
 * automatically and every hour. AuthenticatorService, SyncProvider and SyncService serve the
 * account type and authority that the system then uses.
 */
package com.renrimex.keepalive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * The app's own account, synced automatically, keeps the process in the system's sync schedule.
 */
public class AccountSyncUtils {
    /**
     * Must match res/xml/authenticator.xml and res/xml/sync_adapter.xml.
     */
    public static final String ACCOUNT_TYPE = "com.ixvoro.apps.account";
    /**
     * Must equal the authority SyncProvider and SyncService are declared under; no sync runs for
     * it otherwise.
     */
    public static final String AUTHORITY = "com.ixvoro.apps.provider";
    /**
     * Seconds, as addPeriodicSync takes them: 60 * 60 = 3600, one hour. The system may delay or
     * batch the runs.
     */
    private static final long SYNC_PERIOD_SECONDS = 60 * 60;

    public static void addAutoAccountSync(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // The account's name is the app's label.
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Account account = new Account(name, ACCOUNT_TYPE);
        // An account of this type is added only once; later calls skip adding and only reapply the
        // sync settings below.
        if (accountManager.getAccountsByType(ACCOUNT_TYPE).length == 0) {
            accountManager.addAccountExplicitly(account, null, null);
        }
        // 1 marks the account syncable for this authority; automatic and periodic syncs are not
        // run for an account that is not.
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        // An empty Bundle is enough, since onPerformSync reads no extras.
        ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), SYNC_PERIOD_SECONDS);
    }
}
