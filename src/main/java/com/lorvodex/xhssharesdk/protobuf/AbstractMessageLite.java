/*
 * Serializes a message into a byte array sized exactly by getSerializedSize: writeTo fills the
 * array through a CodedStreams.ByteArrayWriter, and a result is returned only if the writer ends
 * with no space left.
 */
package com.lorvodex.xhssharesdk.protobuf;

import core.MessageLite;
import core.MessageLiteBuilder;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class AbstractMessageLite implements MessageLite {
    public int memoizedSize = 0;

    @Override
    public final byte[] toByteArray() {
        try {
            byte[] bytes = new byte[getSerializedSize()];
            Logger logger = CodedStreams.logger;
            CodedStreams.ByteArrayWriter byteArrayWriter = new CodedStreams.ByteArrayWriter(bytes, bytes.length);
            writeTo(byteArrayWriter);
            // limit minus position is the space not yet written, so a size of 10 with 8 bytes
            // written leaves 2 and throws.
            if (byteArrayWriter.limit - byteArrayWriter.position == 0) {
                return bytes;
            }
            throw new IllegalStateException("Did not write as much data as expected.");
        } catch (IOException e) {
            // A byte-array writer is not expected to fail on I/O, so an IOException is rethrown
            // unchecked.
            throw new RuntimeException("Serializing " + getClass().getName() + " to a byte array threw an IOException (should never happen).", e);
        }
    }

    public static abstract class AbstractMutableBuilder implements MessageLiteBuilder, Cloneable {
    }
}
