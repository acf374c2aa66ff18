/*
 * Holds one log record's fields, renders them as a single "||"-separated line for a log file, and
 * carries the record across process boundaries as an Android Parcelable. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. The parent link is never
 * parcelled, so it is null after unparcelling.
 */
package com.ximalaya.ting.android.im.imlog.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LogItemModule implements Parcelable {
    public long timeStamp = 0;
    public String timeTxt = "";
    public String level = "INFO";
    public String module;
    public String submodule = "";
    public String position = "";
    public String content = null;
    public LogItemModule parent = null;


    public LogItemModule() {

    }

    /**
     * Restores the defaults so an instance can be reused. Here module becomes the text "null",
     * whereas a freshly constructed instance starts with a null reference.
     */
    public void reset() {
        timeStamp = 0;
        timeTxt = "";
        level = "INFO";
        module = "null";
        submodule = "";
        position = "";
        content = null;
        parent = null;
    }

    public LogItemModule getParent() {
        return parent;
    }

    /**
     * Fields are joined in declaration order and null fields print as "null"; for example,
     * timeStamp 5, timeTxt "t", default level, null module and null content give
     * 5||t||INFO||null||||||null.
     */
    public String toLogLine() {
        return this.timeStamp + "||" +
                timeTxt + "||" +
                level + "||" +
                module + "||" +
                submodule + "||" +
                position + "||" +
                content;
    }

    public void setParent(LogItemModule parent) {
        this.parent = parent;
    }

    /**
     * Must read in the same order writeToParcel writes, or fields shift into one another; parent
     * stays null.
     */
    public LogItemModule(Parcel in) {
        timeStamp = in.readLong();
        timeTxt = in.readString();
        level = in.readString();
        module = in.readString();
        submodule = in.readString();
        position = in.readString();
        content = in.readString();
    }

    public static final Creator<LogItemModule> CREATOR = new Creator<LogItemModule>() {
        @Override
        public LogItemModule createFromParcel(Parcel in) {
            return new LogItemModule(in);
        }

        @Override
        public LogItemModule[] newArray(int size) {
            return new LogItemModule[size];
        }
    };

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LogItemModule{" +
                "timeStamp=" + timeStamp +
                ", timeTxt='" + timeTxt + '\'' +
                ", level='" + level + '\'' +
                ", module='" + module + '\'' +
                ", submodule='" + submodule + '\'' +
                ", position='" + position + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeStamp);
        dest.writeString(timeTxt);
        dest.writeString(level);
        dest.writeString(module);
        dest.writeString(submodule);
        dest.writeString(position);
        dest.writeString(content);
    }
}
