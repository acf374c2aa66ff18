/*
 * Byte helpers for fetched config data: detecting a gzip header, inflating it to text, and
 * forwarding trimming and logging to DeviceUtil.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** Byte and message helpers of the trace config loader. */
public abstract class DeviceUtil2 {
    public static boolean isGzipped(byte[] bytes) {
        // Compares the two gzip magic bytes, masked to unsigned. Arrays of two bytes or fewer
        // never count as gzip.
        return bytes != null && bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
    }

    /** Gunzips the bytes and reads them as text in the given charset. */
    public static String decodeBytes(byte[] bytes, String charset) throws IOException {
        // try-with-resources closes the gzip stream even when reading fails. Malformed gzip data
        // surfaces as IOException.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(HttpUtil.readAll(in), charset);
        }
    }

    public static String sanitize(String message) {
        return DeviceUtil.formatMessage(message);
    }

    public static void logException(Throwable e) {
        DeviceUtil.logException(e);
    }

    /** A node of the traced view tree, as ModelCollector.buildModel takes it; no member is read. */
    public static final class ViewNode {
    }
}
