/*
 * Holds one launchable app's label, package name and icon for the app list, and carries the label
 * and package name across a Parcel. writeToParcel and the Parcel constructor must write and read
 * the same fields in the same order. The icon is never written, so an AppInfo rebuilt from a
 * parcel has a null icon.
 */
package com.branonia.datamodel;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed launchable app. Only the name and package name travel in a parcel; the icon is
 * for the list that shows it.
 */
public class AppInfo implements Parcelable {
    private String name;
    private String packageName;
    private Drawable icon;

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    protected AppInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
