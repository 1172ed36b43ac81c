/*
 * Holds one eagerly created instance that any caller reaches through getsInstance, so every main
 * tab reads and observes the same channel tab config.
 */
package com.renrimex.blockchain.main;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.renrimex.blockchain.model.bean.feeds.AppConfigResult;

/**
 * State shared by the main tabs, one instance per process.
 */
public class MainActivityViewModel extends ViewModel {

    /**
     * Built directly, not through a ViewModelProvider, so no ViewModelStore owns it and it lives
     * as long as the process.
     */
    private static final MainActivityViewModel sInstance = new MainActivityViewModel();

    /**
     * The channel's tab config; empty until one is set.
     */
    public final MutableLiveData<AppConfigResult> channelTabConfig = new MutableLiveData<>();

    public static MainActivityViewModel getsInstance() {
        return sInstance;
    }
}
