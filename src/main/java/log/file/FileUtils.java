/*
 * Manages the files of a log directory: it lists them, sums their sizes, deletes the oldest share
 * once the total passes a size cap, and deletes files whose names lack the xmlog prefix.
 * FileAgeComparator sorts oldest first, so after a sort the front of the array is the oldest file
 * and the back is the newest. Trimming and cleaning report what they did through the current
 * config's LogWriter when both the config and the writer exist.
 */
package log.file;

import android.text.TextUtils;

import logging.XlogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public abstract class FileUtils {

    /**
     * Only entries that are regular files add to the total; directories count as zero.
     */
    public static int totalLength(final File[] files){
        int size = 0 ;
        for (int i =0 ; i < files.length ; i ++ ){
            File f = files[i] ;
            if (f.isFile()){
                size +=f.length();
            }
        }
        return size;
    }

    /**
     * Returns null, not an empty list, when dir is null, missing, not a directory, unreadable or
     * empty, so callers must check for null.
     */
    public static ArrayList listDirFiles(File dir) {
        ArrayList fileList = null;

        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null && files.length > 0) {
                fileList = new ArrayList((files.length));
                fileList.addAll(Arrays.asList(files));
            }
        }

        return fileList;
    }


    /**
     * Follows the same null-or-list rule as listDirFiles, but it skips the existence checks
     * because File.listFiles already returns null for a path that is not a directory.
     */
    public static ArrayList listFilesIn(String pathName){
        File dir = new File(pathName);
        File[] files = dir.listFiles();
        ArrayList fileList = null;
        if (files != null && files.length > 0) {
            fileList = new ArrayList((files.length));
            fileList.addAll(Arrays.asList(files));
        }
        return fileList;
    }

    /**
     * Needs at least two entries and returns null for zero or one. After the oldest-first sort,
     * the last element is the newest and is dropped, so files aged 3, 2 and 1 minutes leave the 3-
     * and 2-minute ones.
     */
    public static ArrayList listFilesExceptNewest(String pathName){
        File dir = new File(pathName);
        File[] files = dir.listFiles();
        ArrayList fileList = null;
        if (files != null && files.length > 1) {
            Arrays.sort(files,new FileAgeComparator());
            fileList = new ArrayList();
            fileList.addAll(Arrays.asList(files));
            fileList.remove(fileList.size()-1);
        }
        return fileList;
    }

    public static void trimCache(String pathName){
        File dir = new File(pathName);
        File[] files = dir.listFiles();
        if (files == null){
            return;
        }
        // never below 15 MB
        int maxSize = Math.max(15728640,XlogManager.getCurrentConfig().getMaxFileSize());
        if (totalLength(files)> maxSize){
            // Removes the oldest 40% of entries, rounded up: 10 entries give ceil(4.0)=4 and 3
            // entries give ceil(1.2)=2. Directories in that range still count toward delSize but
            // are not deleted.
            int delSize = (int)Math.ceil(files.length*0.4);
            Arrays.sort(files, new FileAgeComparator());
            long deletedLength = 0 ;
            for (int i = 0 ; i < delSize ; i ++ ){
                File f = files[i];
                if (f.isFile()){
                    deletedLength += f.length();
                    f.delete();
                }
            }

            LogConfig config = XlogManager.getCurrentConfig();
            if (config!=null){
                LogWriter writer = config.getLogWriter();
                if (writer != null) {
                    // Reports 1 when the path contains "tmp" and 0 otherwise, followed by the
                    // number of bytes removed.
                    writer.write("removeSpaceCache=" + (!TextUtils.isEmpty(pathName)&&pathName.contains("tmp") ? 1 : 0)+";deletedLength="+deletedLength);
                }
            }
        }
    }

    public static void cleanUnformalFiles(String pathName){
        File dir = new File(pathName);
        File[] files = dir.listFiles();
        if (files == null){
            return;
        }
        for (int i = 0 , max = files.length ; i < max ; i ++ ){
            File f = files[i] ;
            // Every deleted file writes its own log line, so n stray files produce n entries.
            if (f.isFile() && !f.getName().startsWith("xmlog")){
                f.delete();
                LogConfig config = XlogManager.getCurrentConfig();
                if (config!=null){
                    LogWriter writer = config.getLogWriter();
                    if (writer != null) {
                        writer.write("cleanUnFormalFile;");
                    }
                }
            }
        }
    }
    
    /**
     * Orders files by lastModified ascending, so the oldest comes first. When the times are equal,
     * it returns -1 only if a is longer than b, and 0 otherwise.
     */
    public static class FileAgeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByAge((File)o1,(File)o2);
        }

        public int compareByAge (File a , File b){
            if (a.lastModified()>b.lastModified()){
                return 1;
            }else if (a .lastModified() == b.lastModified()){
                if (a.length()>b.length()){
                    return -1;
                }else {
                    return 0;
                }
            }else {
                return -1;
            }
        }


    }
}
