/*
 * Supplies the kotlinx SerializersModule that a format uses to resolve serializers.
 */
package app.serial;

import kotlinx.serialization.modules.SerializersModule;

public interface  ModuleProvider {
    SerializersModule getModule();
}
