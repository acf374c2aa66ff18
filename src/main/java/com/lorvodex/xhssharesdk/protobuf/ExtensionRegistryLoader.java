/*
 * Runs a static initializer when the class loads. It reads ExtensionRegistry.version, then looks
 * up the registry class held by RegistryHolder.
 */
package com.lorvodex.xhssharesdk.protobuf;

import core.Extensible;
import core.ExtensionRegistry;
import core.RegistryHolder;

/**
 * 类加载时通过反射调用 getEmptyRegistry
 *
 * @see ExtensionRegistry
 * @see Extensible
 */
@SuppressWarnings("unused")
public abstract class ExtensionRegistryLoader implements Extensible {

    static {
        int version = ExtensionRegistry.version;
        Class<?> registryClass = RegistryHolder.registryClass;
        if (registryClass != null) {
            try {
                // Passing null as the receiver works only if getEmptyRegistry is static. Any
                // reflective failure is swallowed, and the returned registry is discarded.
                ExtensionRegistry registry = (ExtensionRegistry) registryClass.getMethod("getEmptyRegistry").invoke(null);
            } catch (Exception e) {
            }
        }
    }
}
