/*
 * Checks that MainTabWebFragment loads its URL and gets top padding equal to the status bar height
 * only when used alone; inside MainActivity it loads the default web URL without that padding.
 */
package com.renrimex.blockchain.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.ixvoro.apps.R;
import com.renrimex.blockchain.MainActivity;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.common.tools.system.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabWebFragmentTest {

    @Test
    public void loadsItsUrlPaddedByTheStatusBarUnlessTheTabTakesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView inTab = activity.findViewById(R.id.web_view_main_tab);
        assertEquals(Config.SERVER_URLS.DEFAULT_WEB_URL.url, shadowOf(inTab).getLastLoadedUrl());
        // Inside MainActivity the page gets no top padding, because the tab has its own status bar
        // placeholder.
        assertEquals(0, ((View) inTab.getParent()).getPaddingTop());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainTabWebFragment page = new MainTabWebFragment();
        // Set before the fragment is added, so its view loads this URL.
        page.setUrl("http://localhost/page");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Added alone, the page's root view is padded by the status bar height.
        assertEquals(ViewUtil.getStatusBarHeight(host), page.getView().getPaddingTop());
    }
}
