/*
 * A File whose text is read once at construction and kept in content, so later use sees that
 * snapshot rather than the live file. It is Parcelable, writing and reading back the path and then
 * the text, and subclasses append their own parsed data after those two. readFileText is the
 * shared reader used by the subclasses and by ProcessInfo2.
 */
package app.process.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {
    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
    public final String content;

    public ProcFile(String pathname) {
        super(pathname);
        content = readFileText(pathname);
    }

    public ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }

    /**
     * Joins lines with '\n' and drops any trailing newline, so lines "a" and "b" give "a\nb". An
     * empty file gives the text "null", because the first readLine result is appended before any
     * null check. A missing or failing file prints its stack trace and returns whatever was read
     * so far, or "" if nothing was read.
     */
    public static String readFileText(String path) {
        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;
        FileReader reader = null;

        try {
            reader = new FileReader(path);
            bufferedReader = new BufferedReader(reader);
            result.append(bufferedReader.readLine());

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append('\n').append(line);
            }
        } catch (FileNotFoundException ignored) {
            ignored.printStackTrace();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        return result.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    /**
     * Reports the character count of the cached text, not the size the file system gives for this
     * path.
     */
    @Override
    public long length() {
        return content.length();
    }
}
