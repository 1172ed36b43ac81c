/*
 * Bound service that returns the binder of a sync adapter for the app's authority. Its
 * onPerformSync is empty, so each sync starts the process and ends at once without moving data.
 */
package com.renrimex.keepalive.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Sync adapter for AccountSyncUtils.AUTHORITY: a sync only wakes the process; there is no data to move.
 */
public class SyncService extends Service {

    /**
     * Created in onCreate, not per bind, so every bind gets the same adapter binder.
     */
    private AbstractThreadedSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // autoInitialize true: the adapter marks the account syncable itself when its syncable
        // state is still unknown.
        syncAdapter = new AbstractThreadedSyncAdapter(getApplicationContext(), true) {
            @Override
            public void onPerformSync(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult) {
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system calls the adapter through this binder to start each sync.
        return syncAdapter.getSyncAdapterBinder();
    }
}
