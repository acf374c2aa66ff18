/*
 * Encoding contract: writes one value through a kotlinx Encoder, described by its
 * SerialDescriptor.
 */
package app.serial;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface Serializer {
  void serialize(Encoder $encoder, Object input);
  SerialDescriptor getDescriptor();
}
