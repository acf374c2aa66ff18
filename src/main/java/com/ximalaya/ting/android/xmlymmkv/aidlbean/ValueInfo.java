/*
 * Parcelable value carrying a type code, a timestamp, an extras Bundle and an enabled flag between
 * processes, as received by the binder in MmkvValueInfoCentreService. The Parcel constructor and
 * writeToParcel must keep the same field order: int, long, Bundle, then the flag as an int.
 */
package com.ximalaya.ting.android.xmlymmkv.aidlbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ValueInfo implements Parcelable {

    public int type;

    public long time;

    public Bundle extras;

    public boolean enabled;

    /**
     * Parcel uses this to rebuild instances on the receiving side, delegating to the Parcel
     * constructor.
     */
    public static final Creator<ValueInfo> CREATOR = new Creator<ValueInfo>() {
        @Override
        public ValueInfo createFromParcel(Parcel in) {
            return new ValueInfo(in);
        }

        @Override
        public ValueInfo[] newArray(int size) {
            return new ValueInfo[size];
        }
    };

    public ValueInfo(){

    }

    public ValueInfo(Parcel in) {
        type = in.readInt();
        time = in.readLong();
        extras = in.readBundle();
        // Any int other than 1 reads back as false, and writeToParcel only ever writes 1 or 0.
        enabled = 1 == in.readInt();
    }

    public int getType() {
        return type;
    }
    public Bundle getExtras() {
        return extras;
    }
    public long getTime() {
        return time;
    }
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(int type) {
        this.type = type;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeBundle(extras);
        dest.writeInt(enabled ? 1 : 0);
    }
}
