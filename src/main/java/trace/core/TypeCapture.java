/*
 * Abstract Gson TypeToken subclass; a generic subclass records its type argument.
 */
package trace.core;

import com.google.gson.reflect.TypeToken;

public abstract class TypeCapture<T> extends TypeToken<T> {

}
