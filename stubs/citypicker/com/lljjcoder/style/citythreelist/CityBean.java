// Replacement for the citypicker library (com.lljjcoder.style.citythreelist), written for this project: one chosen place.
package com.lljjcoder.style.citythreelist;

import android.os.Parcel;
import android.os.Parcelable;

/** A province, city or district as ProvinceActivity returns it. */
public class CityBean implements Parcelable {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in.readString());
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };
}
