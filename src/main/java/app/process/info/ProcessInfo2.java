/*
 * Identifies a process by its pid and by a name read from /proc, and opens its cgroup and status
 * files on demand. The name lookup tries cmdline first and falls back to the command name in stat.
 * Any runtime failure during that lookup leaves the constructor as a ProcessInfoException. Name
 * and pid travel in a Parcel in that order.
 */
package app.process.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

public class ProcessInfo2 implements Parcelable {
    public static final Creator<ProcessInfo2> CREATOR = new Creator<ProcessInfo2>() {
        public ProcessInfo2 createFromParcel(Parcel in) {
            return new ProcessInfo2(in);
        }

        public ProcessInfo2[] newArray(int size) {
            return new ProcessInfo2[size];
        }
    };
    public final String name;
    public final int pid;

    /** A process whose name can't be read (gone, or its /proc files unreadable); the cause says why. */
    public static final class ProcessInfoException extends Exception {
        public ProcessInfoException(Throwable cause) {
            super(cause);
        }
    }

    public ProcessInfo2(int pid) throws ProcessInfoException {
        this.pid = pid;
        try {
            name = readProcessName(pid);
        } catch (RuntimeException e) {
            throw new ProcessInfoException(e);
        }
    }

    public ProcessInfo2(Parcel in) {
        name = in.readString();
        pid = in.readInt();
    }

    public static String readProcessName(int pid) {
        // trim strips surrounding characters up to space, including the NUL that ends cmdline.
        // readFileText returns "" for a missing file and "null" for an empty one, which is why
        // both values are checked.
        String name = ProcFile.readFileText(String.format(Locale.CHINA, "/proc/%d/cmdline", pid)).trim();
        if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
            return name;
        } else {
            // The second field of stat is the command name in parentheses: "1234 (sh) S ..." gives
            // "(sh)" and then "sh". If stat cannot be read, its content is "", the split yields
            // one field, and fields[1] throws ArrayIndexOutOfBoundsException.
            StatFile stat = new StatFile(String.format(Locale.CHINA, "/proc/%d/stat", pid));
            return stat.fields[1].replace("(", "").replace(")", "");
        }
    }

    public CgroupFile getCgroup() {
        // Each call reads the file afresh. The fixed Locale.CHINA keeps the formatted digits
        // independent of the default locale.
        String path = String.format(Locale.CHINA, "/proc/%d/cgroup", pid);
        return new CgroupFile(path);
    }

    public StatusFile getStatus() {
        String path = String.format(Locale.CHINA, "/proc/%d/status", pid);
        return new StatusFile(path);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(pid);
    }
}
