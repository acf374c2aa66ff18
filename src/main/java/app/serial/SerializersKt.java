/*
 * Static entry points for looking up kotlinx.serialization serializers. Each method forwards its
 * arguments unchanged to the SerializerResolver method of the same name and returns that result.
 * The class holds no state and adds no checks, so the behaviour on null or unknown types is
 * whatever SerializerResolver does.
 */
package app.serial;

import java.util.List;

import app.compose.ComposeNodeFactory;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.modules.SerializersModule;

public abstract class SerializersKt {
  /**
   * rootClass is passed through together with the KClass and its type arguments.
   */
  public static final KSerializer serializerWithArgs(
      final KClass $this$serializerWithArgs,
      final List args,
      final ComposeNodeFactory rootClass
  ) {
    return SerializerResolver.serializerWithArgs($this$serializerWithArgs, args, rootClass);
  }

  public static final KSerializer serializerOf(KClass $this$serializerOf) {
    return SerializerResolver.serializerOf($this$serializerOf);
  }

  public static final KSerializer serializerForType(SerializersModule $this$serializerForType, KType type) {
    return SerializerResolver.serializerForType($this$serializerForType, type);
  }

  public static final KSerializer serializerOrNull(KClass $this$serializerOrNull) {
    return SerializerResolver.serializerOrNull($this$serializerOrNull);
  }

  public static final KSerializer serializerOrNullForType(KType type) {
    return SerializerResolver.serializerOrNullForType(type);
  }

  public static final KSerializer serializerForTypeWithModule(SerializersModule $this$serializer, KType type) {
    return SerializerResolver.serializerForTypeWithModule($this$serializer, type);
  }

  /**
   * approximate is handed to the resolver exactly as given; this class does not interpret it.
   */
  public static final List serializersForParameters(SerializersModule $this$serializersForParameters, List typeArguments, boolean approximate) {
    return SerializerResolver.serializersForParameters($this$serializersForParameters, typeArguments, approximate);
  }
}
