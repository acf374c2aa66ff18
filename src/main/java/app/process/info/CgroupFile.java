/*
 * Reads a process cgroup file through ProcFile and parses each of its lines into a CgroupEntry, so
 * callers can find the entry that lists a given controller. It can also travel in a Parcel, with
 * the parsed entries written after the path and text that the base class writes.
 */
package app.process.info;

import android.os.Parcel;

import app.xuid.util.Logger2;

import java.util.ArrayList;

public final class CgroupFile extends ProcFile {
    public static final Creator<CgroupFile> CREATOR = new Creator<CgroupFile>() {
        public CgroupFile createFromParcel(Parcel in) {
            return new CgroupFile(in);
        }

        public CgroupFile[] newArray(int size) {
            return new CgroupFile[size];
        }
    };
    public final String tag;
    public final ArrayList<CgroupEntry> entries;

    public CgroupFile(String pathname) {
        super(pathname);
        this.tag = CgroupFile.class.getSimpleName();
        String[] lines = this.content.split("\n");
        this.entries = new ArrayList<>();

        // A line that CgroupEntry rejects is logged and skipped, so one bad line does not drop the
        // others. A missing file leaves content empty, which still splits into one empty line to
        // parse.
        for (String line : lines) {
            try {
                entries.add(new CgroupEntry(line));
            } catch (Exception e) {
                Logger2.logError(tag, e.getMessage());
            }
        }
    }

    public CgroupFile(Parcel in) {
        super(in);
        tag = CgroupFile.class.getSimpleName();
        // Entries must be read only after super has consumed the path and content, matching the
        // write order in writeToParcel.
        entries = in.createTypedArrayList(CgroupEntry.CREATOR);
    }

    /**
     * Returns the first entry whose comma-separated controllers contain subsystem exactly:
     * "cpu,cpuacct" matches "cpu" or "cpuacct" but not "cpuac". Returns null when no entry
     * matches.
     */
    public CgroupEntry findEntry(String subsystem) {
        for (CgroupEntry entry : entries) {
            for (String controller : entry.controllers.split(",")) {
                if (controller.equals(subsystem)) {
                    return entry;
                }
            }
        }

        return null;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
        dest.writeTypedList(entries);
    }
}
