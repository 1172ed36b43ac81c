/*
 * Fragment that shows a web page, with JavaScript on, as a main tab's page. The url and the
 * status-bar option must be set before the view is created, because onViewCreated reads both once
 * to pad the view and load the page.
 */
package com.renrimex.blockchain.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoro.apps.R;
import com.renrimex.blockchain.base.BaseFragment;
import com.renrimex.common.tools.system.ViewUtil;

/**
 * A web page shown as a main tab's page.
 */
public class MainTabWebFragment extends BaseFragment {

    /**
     * Read only in onViewCreated, so setting it later does not load a new page.
     */
    private String url;
    private boolean isCalculateStatusBarHeight = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.main_tab_web_fg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param calculate true (the default) pads the page's top by the status bar height
     */
    public void setIsCalculateStatusBarHeight(boolean calculate) {
        isCalculateStatusBarHeight = calculate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isCalculateStatusBarHeight) {
            // Only the top is padded, by the status bar height, so the page begins below the bar.
            view.setPadding(0, ViewUtil.getStatusBarHeight(getActivity()), 0, 0);
        }
        WebView webView = view.findViewById(R.id.web_view_main_tab);
        // Pages that need scripts would not run without this.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
