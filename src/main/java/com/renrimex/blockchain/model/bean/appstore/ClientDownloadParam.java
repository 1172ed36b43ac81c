/*
 * Parcelable value holding an app's name and download url. Gson fills it from the server list by
 * field name. CREATOR rebuilds it from a parcel written by writeToParcel.
 */
package com.renrimex.blockchain.model.bean.appstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app of the app store: its name and where to get it.
 */
public class ClientDownloadParam implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel rebuilds one item and newArray sizes typed arrays.
     */
    public static final Creator<ClientDownloadParam> CREATOR = new Creator<ClientDownloadParam>() {
        @Override
        public ClientDownloadParam createFromParcel(Parcel in) {
            return new ClientDownloadParam(in);
        }

        @Override
        public ClientDownloadParam[] newArray(int size) {
            return new ClientDownloadParam[size];
        }
    };

    private String name;
    private String url;

    /**
     * Reads in the order writeToParcel writes, name then url; the two methods must change
     * together.
     */
    protected ClientDownloadParam(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }
}
