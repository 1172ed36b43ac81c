/*
 * Starts the keep-alive work and puts the app store page in the tab content area. A tap on the app
 * store tab is passed to that page only while the page is shown. Each page the bar hosts receives
 * its calls through MainTabFragment.
 */
package com.renrimex.blockchain;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvoro.apps.R;
import com.renrimex.blockchain.appstore.AppStoreFragment;
import com.renrimex.keepalive.KeepAliveManager;

/**
 * The launcher: keeps the process alive and shows the main tab, the app store.
 */
public class MainActivity extends FragmentActivity {

    /**
     * A page of the bottom tab bar.
     */
    public interface MainTabFragment {
        /** Its page has become the shown one. */
        void onFragmentSelected();

        /** Its tab was tapped while its page is shown. */
        void onFragmentTabClicked();

        void onOpenFragmentSubTid(String tid);
    }

    private AppStoreFragment appStoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // LocalJobService makes the same call on each of its runs, so every launch also arms the
        // scheduled job.
        KeepAliveManager.initInMainProcess(this);

        appStoreFragment = new AppStoreFragment();
        // commitNow attaches the fragment at once, so it is in place before onFragmentSelected is
        // called on the next line.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_tab_content, appStoreFragment)
                .commitNow();
        appStoreFragment.onFragmentSelected();

        findViewById(R.id.tv_main_tab_app_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the page is hidden or not yet attached does nothing.
                if (appStoreFragment.isVisible()) {
                    appStoreFragment.onFragmentTabClicked();
                }
            }
        });
    }
}
