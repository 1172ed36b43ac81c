/*
 * Drives MainActivity under Robolectric to check the app store screen. It covers the status bar
 * spacing and light icons, the two top tabs switching the pager while swipes do not, and the
 * online tab's URL. That URL comes from the channel config in MainActivityViewModel's shared
 * instance, falling back to the default web URL.
 */
package com.renrimex.blockchain.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvoro.apps.R;
import com.renrimex.blockchain.MainActivity;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.main.MainActivityViewModel;
import com.renrimex.blockchain.model.bean.feeds.AppConfigResult;
import com.renrimex.blockchain.widget.NoScrollViewPager;
import com.renrimex.common.tools.system.ViewUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStoreFragmentTest {

    /**
     * Text colour of the selected top tab, as ARGB.
     */
    private static final int SELECTED = 0xFFE67B2E;
    /**
     * Text colour of the unselected top tab, as ARGB.
     */
    private static final int UNSELECTED = 0xFF17181A;

    @After
    public void clearConfig() {
        // The view model instance outlives each activity, so a URL set by one test would otherwise
        // reach the next.
        MainActivityViewModel.getsInstance().channelTabConfig.setValue(null);
    }

    @Test
    public void startShowsTheTabsThatAloneSwitchThePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int statusBarHeight = ViewUtil.getStatusBarHeight(activity);
        // A zero height would let the placeholder check below pass without proving anything.
        assertNotEquals(0, statusBarHeight);
        assertEquals(statusBarHeight, activity.findViewById(R.id.status_bar_place_holder).getLayoutParams().height);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        TextView download = activity.findViewById(R.id.tv_app_store_list_top_tap_download_list);
        TextView online = activity.findViewById(R.id.tv_app_store_list_top_tap_start_list);
        NoScrollViewPager pager = activity.findViewById(R.id.viewPager_app_store_list);
        assertEquals(SELECTED, download.getCurrentTextColor());
        assertEquals(UNSELECTED, online.getCurrentTextColor());

        // Clicking the online tab moves the pager to page 1 and swaps the two tab colours.
        online.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(UNSELECTED, download.getCurrentTextColor());
        assertEquals(SELECTED, online.getCurrentTextColor());
        download.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(SELECTED, download.getCurrentTextColor());

        // A full right-to-left drag must leave the pager on page 0, so only the tabs change pages.
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void onlinePageTakesTheChannelConfigUrlUnlessItIsEmpty() {
        setChannelConfigUrl("http://localhost/channel");
        // A non-empty config URL replaces the default web URL.
        assertEquals("http://localhost/channel", onlinePageUrl());

        setChannelConfigUrl("");
        // An empty URL falls back to DEFAULT_WEB_URL.
        assertEquals(Config.SERVER_URLS.DEFAULT_WEB_URL.url, onlinePageUrl());
    }

    private static void setChannelConfigUrl(String url) {
        // The URL is pasted into the JSON as it is, so it must not contain quotes or backslashes.
        String json = "{\"config\":{\"clientDownloadParam\":{\"name\":\"channel\",\"url\":\"" + url + "\"}}}";
        // Set before onlinePageUrl builds its activity, so the config is already present when the
        // online page chooses its URL.
        MainActivityViewModel.getsInstance().channelTabConfig.setValue(new Gson().fromJson(json, AppConfigResult.class));
    }

    private static String onlinePageUrl() {
        // A new activity on each call, so it reads the config set just before.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view_main_tab);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Sends down, a run of moves and up from near the right edge to x = 0. For a width of 500 that
     * is down at 490, moves at 470, 450, … 10, each 10 ms apart, then up at 0. The view needs a
     * laid-out width above 30 px for any move to be sent.
     */
    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int x = view.getWidth() - 30; x > 0; x -= 20) {
            time += 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 0, y, 0));
    }
}
