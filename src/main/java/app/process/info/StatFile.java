/*
 * Splits the text of a /proc stat file on runs of whitespace into fields, indexed from zero in the
 * order they appear. The Parcel order is path, text, then the field array, which matches what the
 * Parcel constructor reads through super and then createStringArray.
 */
package app.process.info;

import android.os.Parcel;

public final class StatFile extends ProcFile {
    public static final Creator<StatFile> CREATOR = new Creator<StatFile>() {
        public StatFile createFromParcel(Parcel in) {
            return new StatFile(in);
        }

        public StatFile[] newArray(int size) {
            return new StatFile[size];
        }
    };
    public final String[] fields;

    public StatFile(String pathname) {
        super(pathname);
        fields = content.split("\\s+");
    }

    public StatFile(Parcel in) {
        super(in);
        fields = in.createStringArray();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
        dest.writeStringArray(fields);
    }
}
