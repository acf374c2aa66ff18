/*
 * Reads a whole file or stream into a byte array, returning null on null input or on a read error.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class FileUtil {
    // 从文件中读取二进制数据
    public static byte[] readFileBytes(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream fileInputStream = null;
        FileChannel channel = null;
        byte[] bytes = null;
        try {
            fileInputStream = new FileInputStream(file);
            channel = fileInputStream.getChannel();
            // The buffer is sized to the channel's length when the file is opened, and the int
            // cast assumes that length fits in an array.
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            // The loop reads until the buffer is full or the file ends; array() returns the whole
            // backing array, so bytes after a short read stay zero.
            while ((channel.read(buffer)) > 0) {
            }
            bytes = buffer.array();
        } catch (IOException e) {
            // On an IO error, bytes stays null and both handles are still closed below.
            DeviceUtil.logException(e);
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    DeviceUtil.logException(e);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    DeviceUtil.logException(e);
                }
            }
        }
        return bytes;
    }

    public static byte[] readStreamBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        byte[] data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int send;
        try {
            // Copies in 8 KB chunks until end of stream; the input is closed only when every read
            // succeeds.
            while ((send = in.read(buff, 0, 8192)) != -1) {
                out.write(buff, 0, send);
            }
            out.flush();
            in.close();
            data = out.toByteArray();
        } catch (IOException e) {
            data = null;
        }
        return data;
    }
}
