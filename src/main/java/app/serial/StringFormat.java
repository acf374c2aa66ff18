/*
 * A ModuleProvider that turns values into strings and back using the serializer passed in.
 */
package app.serial;

public  interface StringFormat extends ModuleProvider {
    String encode(Serializer serializer, Object $value);
    Object decode(Deserializer deserializer, String $string);
}
