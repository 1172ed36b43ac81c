/*
 * Starts the local list server, launches MainActivity against it and prints the top tabs, the
 * download list rows, the web tab's URL and the bottom tab label. The two static helpers that wait
 * for the list to load are also used by AppStoreListFragmentTest.
 */
package com.renrimex.blockchain;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.apps.R;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.server.AppStoreServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as its host runs it (not a test; README: mvn -B test -Dtest=AppStart): the app store
 * server stand-in on this machine, MainActivity launched, and what its screen shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so runs don't collide on a fixed one.
        AppStoreServer server = AppStoreServer.start(0);
        try {
            // Set before the activity is built because nothing after setup asks for the list
            // again; the load uses whatever URL is configured at that point.
            Config.SERVER_URLS.APP_STORE_LIST.url = server.listUrl();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // If the load failed, the list is empty and the loop below prints no rows.
            ListView list = awaitDownloadList(activity);

            System.out.println("Top tabs: "
                    + ((TextView) activity.findViewById(R.id.tv_app_store_list_top_tap_download_list)).getText() + " | "
                    + ((TextView) activity.findViewById(R.id.tv_app_store_list_top_tap_start_list)).getText());
            System.out.println("Download list:");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + list.getItemAtPosition(i));
            }
            WebView webView = activity.findViewById(R.id.web_view_main_tab);
            // Robolectric's shadow records the URL passed to the WebView; no page is actually
            // fetched.
            System.out.println("Online page: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("Bottom tab: " + ((TextView) activity.findViewById(R.id.tv_main_tab_app_store)).getText());
        } finally {
            // Runs even when a lookup or cast throws, so the port is always released.
            server.stop();
        }
    }

    /**
     * Runs the main looper until the download list's load has ended, shown as rows or as the retry view.
     */
    static ListView awaitDownloadList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_app_store_download_list);
        View retry = activity.findViewById(R.id.tv_app_store_download_retry);
        // Either outcome ends the wait. If neither happens, idleUntil gives up after ten seconds
        // and returns the still-empty list.
        idleUntil(() -> list.getCount() > 0 || retry.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Runs the main looper until done holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Uses a wall-clock deadline. The caller learns of a timeout only through its own later
        // checks, because nothing is thrown here.
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is tested before any idling, so a load that has already finished returns
        // at once.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep gives the background load time to finish. idle() then runs the callbacks
            // it posted to the main thread, where the list or retry view is updated.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
