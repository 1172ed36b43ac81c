/*
 * Fetches the app list as JSON on a worker thread and parses it with Gson. The result is handed to
 * the main thread through mainHandler, which shows either the names or the retry view.
 * downloadParams and the adapter's names share one order, so a tapped row's position finds its
 * url. A tap on the retry view starts the same load again.
 */
package com.renrimex.blockchain.appstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvoro.apps.R;
import com.renrimex.blockchain.apputils.Config;
import com.renrimex.blockchain.base.BaseFragment;
import com.renrimex.blockchain.model.bean.appstore.ClientDownloadParam;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app store's download list: one row per app, a tapped row opens its url.
 */
public class AppStoreListFragment extends BaseFragment {

    /**
     * Bound to the main looper, so results posted from the worker thread touch views on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ListView listView;
    private View retryView;
    /**
     * Starts empty, so a row click before the first load has no entry to read.
     */
    private List<ClientDownloadParam> downloadParams = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.app_store_download_list_fg;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists here because BaseFragment inflated it in onCreateView.
        listView = getView().findViewById(R.id.lv_app_store_download_list);
        retryView = getView().findViewById(R.id.tv_app_store_download_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes downloadParams, which showDownloadList replaces together with
                // the adapter, so the row and the url stay in step.
                String url = downloadParams.get(position).getUrl();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        loadDownloadList();
    }

    public void onRetryClicked() {
        loadDownloadList();
    }

    /**
     * Fetches the list off the main thread and shows it, or the retry view when the load fails.
     */
    private void loadDownloadList() {
        final String url = Config.SERVER_URLS.APP_STORE_LIST.url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on any failure: bad url, network or HTTP error, or unparsable JSON.
                // showDownloadList turns null into the retry view.
                List<ClientDownloadParam> params = null;
                try {
                    params = fetchDownloadList(url);
                } catch (Exception ignored) {
                }
                // Copied to a final local because the anonymous Runnable below can capture only
                // final variables.
                final List<ClientDownloadParam> result = params;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadList(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Gson returns null when the body is empty, which is also shown as the retry view.
     */
    private static List<ClientDownloadParam> fetchDownloadList(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<ClientDownloadParam>>() {
            }.getType());
        } finally {
            // Runs after the reader closes, whether parsing succeeded or threw.
            connection.disconnect();
        }
    }

    private void showDownloadList(@Nullable List<ClientDownloadParam> result) {
        // The fetch may finish after the fragment has lost its view; then there is nothing to
        // update.
        if (getView() == null) {
            return;
        }
        // An empty list is not null, so it shows an empty list rather than the retry view.
        if (result == null) {
            listView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            return;
        }
        // Saved before the adapter is set, so a click always reads the list that matches the rows
        // shown.
        downloadParams = result;
        List<String> names = new ArrayList<>();
        for (ClientDownloadParam param : result) {
            names.add(param.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        retryView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
