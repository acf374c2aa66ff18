/*
 * Parses one cgroup line and keeps the raw line and its controllers field. Only the raw line is
 * parcelled, and createFromParcel parses it again, so controllers is rebuilt on the receiving
 * side.
 */
package app.process.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of /proc/[pid]/cgroup, "hierarchy-id:controllers:path", e.g. "4:cpu,cpuacct:/bg".
 * A line without the three fields is rejected.
 */
public final class CgroupEntry implements Parcelable {
    public static final Creator<CgroupEntry> CREATOR = new Creator<CgroupEntry>() {
        public CgroupEntry createFromParcel(Parcel in) {
            return new CgroupEntry(in.readString());
        }

        public CgroupEntry[] newArray(int size) {
            return new CgroupEntry[size];
        }
    };
    public final String line;
    /** Comma-separated controller names; empty for the unified (v2) hierarchy. */
    public final String controllers;

    public CgroupEntry(String line) {
        // A limit of 3 keeps colons inside the path: 0::/a:b splits into 0, an empty controllers
        // field and /a:b.
        String[] fields = line.split(":", 3);
        if (fields.length != 3) {
            throw new IllegalArgumentException("not a cgroup line: " + line);
        }
        this.line = line;
        this.controllers = fields[1];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line);
    }
}
