/*
 * Runnable, scheduled by FileUtils.writeFile, that replaces a file's content with a byte array.
 * Failures are logged under FileUtils.FILE_TAG and never thrown.
 */
package app.xuid.util;

import java.io.File;
import java.io.FileOutputStream;

public final class FileWriteTask
    implements Runnable
{

    public final File file;
    public final byte bytes[];

    public FileWriteTask(File file, byte bytes[])
    {
        this.file = file;
        this.bytes = bytes;
    }

    @Override
    public void run()
    {
        java.io.FileOutputStream outputStream = null;
        FileOutputStream newStream;
        try
        {
            // The old file is deleted and then opened with append set to false, so the old content
            // is fully replaced. mkdir creates only the immediate parent directory.
            if(file.exists())
                file.delete();
            file.getParentFile().mkdir();
            file.createNewFile();
            newStream = new FileOutputStream(file, false);
            outputStream = newStream;
            newStream.write(bytes);
        }
        catch (Exception exception ){
            Logger2.logError(FileUtils.FILE_TAG, exception.getMessage());
        }finally {
            // If the open failed, outputStream is still null, and closeQuietly ignores it.
            FileUtils.closeQuietly(outputStream);
        }

    }
}
