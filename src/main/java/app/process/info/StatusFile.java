/*
 * Finds "key:" lines in a /proc status file and parses the first Uid value from them.
 */
package app.process.info;

import android.text.TextUtils;

import app.xuid.util.Logger2;

public final class StatusFile extends ProcFile {
    public final String tag;

    public StatusFile(String pathname) {
        super(pathname);
        this.tag = StatusFile.class.getSimpleName();
    }

    public int getUid() {
        try {
            // "Uid:\t10123\t10123\t10123\t10123" gives 10123. A missing key gives "", which fails
            // to parse, so the method logs the error and returns -1.
            String uidLine = getValue("Uid");
            String[] uidArray = uidLine.split("\\s+");
            return Integer.parseInt(uidArray[0]);
        } catch (Exception e) {
            Logger2.logError(tag, e.getMessage());
        }

        return -1;
    }

    public String getValue(String key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String[] lines = content.split("\n");
        for (String line : lines) {
            if (line.startsWith(key + ":")) {
                // Returns the trimmed text that follows "key:" on the first line starting with it.
                return line.split(key + ":")[1].trim();
            }
        }
        return "";
    }
}
