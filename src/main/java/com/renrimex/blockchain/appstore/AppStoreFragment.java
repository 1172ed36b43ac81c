/*
 * Shows a two-page app store screen: a download list page and a web page, switched by two text
 * tabs while swiping on the pager is turned off. onCreate builds both child fragments from the
 * channel tab config held by the main view model. onActivityCreated then wires the tabs and pager
 * once the view exists. Tab clicks and page changes both go through selectTab, which recolors the
 * tabs and records currentTabIndex. onFragmentTabClicked reads that index to reload the list page
 * when it is the one showing.
 */
package com.renrimex.blockchain.appstore;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrimex.blockchain.MainActivity;
import com.renrimex.blockchain.appstore.adapter.ViewPagerAdapter;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.base.BaseFragment;
import com.renrimex.blockchain.main.MainActivityViewModel;
import com.renrimex.blockchain.model.bean.appstore.ClientDownloadParam;
import com.renrimex.blockchain.model.bean.feeds.AppConfigResult;
import com.renrimex.blockchain.web.MainTabWebFragment;
import com.renrimex.blockchain.widget.NoScrollViewPager;
import com.renrimex.common.tools.system.ViewUtil;
import com.jaeger.library.StatusBarUtil;
import com.ixvoro.apps.R;

import java.util.ArrayList;

public class AppStoreFragment extends BaseFragment implements MainActivity.MainTabFragment {

    private View statusBarPlaceholder;
    private NoScrollViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter adapter;
    /**
     * Index here must match pager position and tag: 0 is the download list, 1 the web page.
     */
    private TextView[] tabViews = new TextView[2];
    /**
     * Written only by selectTab; it is 0 until a tab is selected.
     */
    private int currentTabIndex;

    @Override
    protected int getLayoutResource() {
        return R.layout.app_store_list_fg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are built before the adapter so it receives the filled list; the adapter uses
        // the child fragment manager because these pages are nested in this fragment.
        initFragments();
        adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        statusBarPlaceholder = getView().findViewById(R.id.status_bar_place_holder);
        ViewGroup.LayoutParams layoutParams = statusBarPlaceholder.getLayoutParams();
        // Sizes the placeholder to the status bar height so the tabs sit below the status bar.
        layoutParams.height = ViewUtil.getStatusBarHeight(getActivity());
        statusBarPlaceholder.setLayoutParams(layoutParams);

        TextView downloadTab = getView().findViewById(R.id.tv_app_store_list_top_tap_download_list);
        // The tag holds the page index that the click listener reads back.
        downloadTab.setTag(0);
        TextView onlineTab = getView().findViewById(R.id.tv_app_store_list_top_tap_start_list);
        onlineTab.setTag(1);
        tabViews[0] = downloadTab;
        tabViews[1] = onlineTab;
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    selectTab(tag);
                    // If the page actually changes, onPageSelected calls selectTab again with the
                    // same index, which only repeats the recoloring.
                    viewPager.setCurrentItem(tag);
                }
            });
        }
        viewPager = getView().findViewById(R.id.viewPager_app_store_list);
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The tab listeners assigned earlier only run on later clicks, so viewPager is already set
        // when they use it.
        viewPager.setAdapter(adapter);
        // Highlights tab 0 to match the pager's starting page.
        selectTab(0);
    }

    private void initFragments() {
        // The config may not be loaded yet; then the list page gets a null parameter and the web
        // page keeps the default URL.
        AppConfigResult tabConfig = MainActivityViewModel.getsInstance().channelTabConfig.getValue();
        ClientDownloadParam clientDownloadParam = null;
        if (tabConfig != null && tabConfig.getConfig() != null
                && tabConfig.getConfig().getClientDownloadParam() != null) {
            clientDownloadParam = tabConfig.getConfig().getClientDownloadParam();
        }
        AppStoreListFragment downloadListFragment = new AppStoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_CLIENT_DOWNLOAD_PARAMS", clientDownloadParam);
        downloadListFragment.setArguments(bundle);
        fragments.add(downloadListFragment);

        MainTabWebFragment onlineFragment = new MainTabWebFragment();
        // For example, a parameter whose URL is an empty string fails the isEmpty check, so the
        // default URL is kept.
        String url = Config.SERVER_URLS.DEFAULT_WEB_URL.url;
        if (clientDownloadParam != null && !TextUtils.isEmpty(clientDownloadParam.getUrl())) {
            url = clientDownloadParam.getUrl();
        }
        onlineFragment.setUrl(url);
        // The web page is told not to add status bar height, since this fragment's placeholder
        // already reserves it.
        onlineFragment.setIsCalculateStatusBarHeight(false);
        fragments.add(onlineFragment);
    }

    /**
     * Resets every tab to dark, then marks the chosen one orange; i must be 0 or 1 or the array
     * access throws.
     */
    private void selectTab(int i) {
        for (TextView tabView : tabViews) {
            tabView.setTextColor(Color.parseColor("#17181A"));
        }
        tabViews[i].setTextColor(Color.parseColor("#E67B2E"));
        currentTabIndex = i;
    }

    @Override
    public void onFragmentSelected() {
        // Switches the status bar to light mode when this main tab becomes the one shown.
        StatusBarUtil.setLightMode(getActivity());
    }

    @Override
    public void onFragmentTabClicked() {
        // Only index 0 holds an AppStoreListFragment, so re-tapping the main tab while the web
        // page shows does nothing.
        if(fragments!= null && currentTabIndex >= 0 && currentTabIndex < fragments.size()) {
            System.out.println("AppStoreListFragment===pos===" + currentTabIndex + "===size=" + fragments.size());
            Fragment currentFragment = fragments.get(currentTabIndex);
            if (currentFragment != null && currentFragment instanceof AppStoreListFragment) {
                System.out.println("AppStoreListFragment====instanceof==" + this);
                ((AppStoreListFragment)currentFragment).onRetryClicked();
            }
        }
    }

    @Override
    public void onOpenFragmentSubTid(String tid) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
