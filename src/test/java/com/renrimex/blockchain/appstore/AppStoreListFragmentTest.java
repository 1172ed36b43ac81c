/*
 * Checks the app store download list against the local list server. It covers three rows that open
 * their APK links, a failed load that shows the retry view and hides the list, and reloads by
 * retry click or main tab click. The last test adds AppStoreFragment to a plain FragmentActivity,
 * recreates that host, then reloads through the restored fragment. Tests that stop the server
 * themselves set the field to null so the @After hook doesn't stop it twice.
 */
package com.renrimex.blockchain.appstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ixvoro.apps.R;
import com.renrimex.blockchain.AppStart;
import com.renrimex.blockchain.MainActivity;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.server.AppStoreServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStoreListFragmentTest {

    /**
     * The server still running when a test ends, or null once the test has stopped it.
     */
    private AppStoreServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showsTheServersListAndOpensATappedRow() throws Exception {
        server = AppStoreServer.start(0);
        Config.SERVER_URLS.APP_STORE_LIST.url = server.listUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_app_store_download_list);
        AppStart.idleUntil(() -> list.getCount() > 0);

        // The three rows come from app_store_list.json as served by the local server, in file
        // order.
        assertEquals(3, list.getCount());
        assertEquals("Step Counter", list.getItemAtPosition(0));
        assertEquals("Wallet", list.getItemAtPosition(1));
        assertEquals("Notes", list.getItemAtPosition(2));

        // Tapping the second row starts an ACTION_VIEW intent for that row's APK URL.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/apps/wallet.apk", opened.getDataString());
    }

    @Test
    public void failedLoadShowsRetryAndReloadsOnRetryOrMainTab() throws Exception {
        // Started only to get a free port and a working URL, then stopped so the first load fails
        // on that address.
        server = AppStoreServer.start(0);
        int port = server.port();
        Config.SERVER_URLS.APP_STORE_LIST.url = server.listUrl();
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_app_store_download_list);
        View retry = activity.findViewById(R.id.tv_app_store_download_retry);
        AppStart.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Restarting on the same port makes the configured URL answer again.
        server = AppStoreServer.start(port);
        // Retry reloads the list: rows appear, the list shows and the retry view hides.
        retry.performClick();
        AppStart.idleUntil(() -> list.getCount() > 0);
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        server.stop();
        // Already stopped, so @After must not stop it again.
        server = null;
        // The bottom app store tab also reloads the list; with the server down, the retry view
        // comes back.
        activity.findViewById(R.id.tv_main_tab_app_store).performClick();
        AppStart.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void mainTabReloadsTheShownListAfterTheHostIsRecreated() throws Exception {
        server = AppStoreServer.start(0);
        int port = server.port();
        Config.SERVER_URLS.APP_STORE_LIST.url = server.listUrl();
        server.stop();
        // A bare FragmentActivity host, so the fragment is tested without MainActivity around it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AppStoreFragment(), "store").commitNow();
        // Runs work the fragment posted while being added, before its retry view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View shownRetry = host.get().findViewById(R.id.tv_app_store_download_retry);
        AppStart.idleUntil(() -> shownRetry.getVisibility() == View.VISIBLE);
        // Rebuilds the activity. The fragment manager restores the fragment under the "store" tag
        // with new views, so the retry view is looked up again below.
        host.recreate();
        View retry = host.get().findViewById(R.id.tv_app_store_download_retry);
        AppStart.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        server = AppStoreServer.start(port);
        ((AppStoreFragment) host.get().getSupportFragmentManager().findFragmentByTag("store")).onFragmentTabClicked();
        ListView list = host.get().findViewById(R.id.lv_app_store_download_list);
        AppStart.idleUntil(() -> list.getCount() > 0);
        // The reload after recreation reaches the server that is now running and fills the list.
        assertEquals(3, list.getCount());
    }
}
