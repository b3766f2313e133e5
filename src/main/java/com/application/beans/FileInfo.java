/*
 * Carries one remote URL through a Parcel so it can travel in an Intent inside Universal's file
 * list. The Parcel constructor must read fields in the order writeToParcel writes them.
 * Parcel.createTypedArrayList uses CREATOR to rebuild each element.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a broadcast; for a live stream, the stream's address.
 */
public class FileInfo implements Parcelable {
    private String remoteURL;

    public FileInfo() {
    }

    protected FileInfo(Parcel in) {
        remoteURL = in.readString();
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteURL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
