/*
 * Decoding contract: reads one value through a kotlinx Decoder, described by its SerialDescriptor.
 */
package app.serial;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface Deserializer {
    SerialDescriptor getDescriptor();

    Object deserialize(Decoder $decoder);
}
