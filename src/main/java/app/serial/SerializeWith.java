/*
 * Runtime-visible annotation naming a serializer class; it defaults to KSerializer itself.
 */
package app.serial;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlinx.serialization.KSerializer;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeWith {
  Class<?> with() default KSerializer.class;
}
