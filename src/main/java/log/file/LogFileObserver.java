/*
 * Watches a log directory for new files and stages finished ones in a sibling folder named tmp_
 * plus the directory name, then offers that folder's files to the config's LogPolicy. Moves run on
 * a background HandlerThread: message 2 moves every file except the newest, and message 1 moves
 * all of them. Each move ends in dispatchTmpFiles, which first merges files from a sibling folder
 * named tmp and then calls policy.onFilesReady when logging is enabled. ensureTmpDir computes
 * tmpDir once and caches it.
 */
package log.file;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.manager.Xlog;

import log.policy.LogPolicy;
import logging.XlogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogFileObserver extends FileObserver {

    public LogConfig config ;
    public String watchDir ;
    public String tmpDir=""  ;
    /**
     * This field is static, so all observers share it. Each new observer starts its own thread and
     * replaces the handler, and scheduleFlush posts to whichever handler was created last.
     */
    public static MoveHandler moveHandler ;

    public class MoveHandler extends Handler{

        public MoveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    flushNow();
                    break;
                case 2:
                    // The newest file stays in watchDir; only older files are staged.
                    ArrayList fileList = FileUtils.listFilesExceptNewest(watchDir);
                    if (fileList!=null&&fileList.size()>0){
                        ensureTmpDir();
                        new File(tmpDir).mkdirs();
                        moveFilesTo(fileList,tmpDir);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public LogFileObserver(Context context , String path, LogConfig config){
        // Registers for CREATE events only, so onEvent learns of new files but not of writes or
        // deletions.
        super(path,FileObserver.CREATE);
        this.config = config ;
        this.watchDir = path ;
        HandlerThread thread = new HandlerThread("xlog file move thread");
        thread.start();
        moveHandler = new MoveHandler(thread.getLooper());
    }

    public void scheduleFlush(long delay){
        moveHandler.sendMessageDelayed(moveHandler.obtainMessage(1),delay);
    }

    @Override
    public void onEvent(int event, String path) {
        // When storage is enabled and the logging filter is off, a new file triggers removal of
        // files not prefixed xmlog and a background move of older files. In every other case the
        // event calls Xlog.release instead.
        if(config.isStorageEnabled() && !XlogManager.Filter.isLoggingEnabled()){
            if (event == FileObserver.CREATE){
                FileUtils.cleanUnformalFiles(watchDir);
                if (moveHandler!=null)
                moveHandler.sendMessage(moveHandler.obtainMessage(2));
            }
            return;
        }
        Xlog.release();
    }

    public final void dispatchTmpFiles(){
        ensureTmpDir();
        if (TextUtils.isEmpty(tmpDir)){
            return ;
        }
        mergeTmpFiles();
        File dir = new File(tmpDir);
        File[] files = dir.listFiles();
        if (files!=null&&files.length>0){
            List fileList = Arrays.asList(files);
            LogPolicy policy =config.getPolicy();
            if (policy!=null&&config.isLogEnabled()){
                policy.onFilesReady(fileList);
            }
        }
    }

    public final void mergeTmpFiles(){
        try {
            File dir = new File(watchDir);
            String parent  =dir.getParent();
            // This folder is the sibling named exactly tmp, not tmpDir. Same-named files already
            // in tmpDir are replaced, and the folder is deleted afterwards, which File.delete does
            // only once the folder is empty.
            String tmpFoldName = parent+File.separator+"tmp";
            File tmpFolder = new File(tmpFoldName);
            if (!tmpFolder.exists()||!tmpFolder.isDirectory()){
                return;
            }
            ArrayList files = FileUtils.listDirFiles(tmpFolder);
            if (files != null && files.size()>0){
                for (File f : (List<File>)files){
                    if (f.exists() && f.isFile()){
                        File mergeTo = new File(tmpDir,f.getName());
                        if (mergeTo.exists()){
                            mergeTo.delete();
                        }
                        f.renameTo(mergeTo);
                    }
                }
                tmpFolder.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void flushNow() {
        XlogManager.setConsoleOpen(true);
        flushIfEnabled();
    }

    public final void flushIfEnabled() {
        if (!config.isStorageEnabled()){
            return ;
        }
        ensureTmpDir();
        if (TextUtils.isEmpty(tmpDir)){
            return ;
        }
        try {
            File tmpDirFile = new File(tmpDir);
            // Proceeds when the staging path exists or can be created. Every file in watchDir is
            // moved, the newest included.
            if (tmpDirFile.exists()||tmpDirFile.isDirectory()||tmpDirFile.mkdirs()){
                moveFilesTo(FileUtils.listFilesIn(watchDir),tmpDir);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does its work only until a non-empty tmpDir is cached; for example, watchDir /data/logs
     * gives /data/tmp_logs. If the watch directory is missing and cannot be created, tmpDir stays
     * empty and callers return early.
     */
    public final void ensureTmpDir (){
        if(!TextUtils.isEmpty(tmpDir)){
            return;
        }
        File dir = new File(watchDir);
        if (dir.exists()&&dir.isDirectory()) {
            tmpDir = dir.getParent() + File.separator + "tmp_" + dir.getName();
        }else{
            if (dir.mkdirs()){
                tmpDir = dir.getParent()+File.separator+"tmp_"+dir.getName();
            }else{
                tmpDir = "";
            }
        }
    }

    public final void moveFilesTo (final List fileList , final String destFolder){
        if (fileList!=null&&fileList.size()>0){
            for (File file : (List<File>)fileList){
                if (file.exists() && file.isFile()){
                    String oldName = file.getName();
                    // Keeps the name up to the last dot and appends the current millis, so app.log
                    // becomes app_<millis> with no extension. Names are expected to contain a dot.
                    // If the target name already exists, that file is replaced.
                    String newName = oldName.substring(0,oldName.lastIndexOf('.'))+"_"+System.currentTimeMillis()+ "";
                    File destFile = new File(destFolder,newName);
                    if(destFile.exists()){
                        destFile.delete();
                    }
                    file.renameTo(destFile);
                }
            }
        }
        // Runs even when nothing was moved, so files staged by earlier moves are still offered to
        // the policy.
        dispatchTmpFiles();
    }
}
