/*
 * Helpers for file and stream input and output. writeFile turns the text into UTF-8 bytes and
 * hands them to a FileWriteTask on ThreadPool.executor, so the write happens off the caller's
 * thread. readFile reads a whole file through readStream, and closeQuietly closes streams, sending
 * any close failure to Logger2 instead of throwing it. destroyProcess ends a child process only
 * while it is still running.
 */
package app.xuid.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtils {

    public static final String FILE_TAG = "OooOO0";

    /**
     * Null or empty content is rejected with IOException before anything is scheduled. The write
     * runs later, so when this method returns the file may not exist yet, and write failures are
     * only logged by the task.
     */
    public static void writeFile(File file, String content) throws IOException {
        if(TextUtils.isEmpty(content)) {
            throw new IOException("file or bytes empty");
        } else {
            byte[] bytesContent = content.getBytes("utf-8");

            if(bytesContent == null) {
                return;
            } else {
                ThreadPool.executor.execute(new FileWriteTask(file, bytesContent));
            }
        }
    }


    /**
     * A missing file gives an empty string, not an exception. Any read or decode failure is
     * wrapped in IOException, and the stream is closed in finally in both cases.
     */
    public static String readFile(@NonNull File src) throws IOException {
        if(!src.exists()) {
            return "";
        } else {
            FileInputStream stream = null;

            String content;
            try {
                FileInputStream inputStream = stream = new FileInputStream(src);
                byte[] bytes = readStream(inputStream);
                content = new String(bytes, "utf-8");
                return content;
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                closeQuietly(stream);
            }
        }
    }


    public static void closeQuietly(@Nullable final Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                Logger2.logException(FILE_TAG, e);
            }
        }

    }

    /**
     * Copies the stream into memory in 100-byte chunks until read returns -1 and wraps any
     * exception in IOException. Only its own buffer is closed here, never the given input stream.
     */
    public static byte[] readStream(@NonNull InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] bytes;
        try {
            byteArrayOutputStream  = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int nRead;

            while(-1 != (nRead = inputStream.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, nRead);
            }

            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            closeQuietly(byteArrayOutputStream);
        }

        return bytes;
    }


    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so only a
     * running process is destroyed; one that has already exited is left alone.
     */
    public static void destroyProcess(@Nullable Process process) {
        if(process != null) {
            try {
                process.exitValue();
            } catch (IllegalThreadStateException e) {
                // still running
                process.destroy();
            }
        }

    }

}
