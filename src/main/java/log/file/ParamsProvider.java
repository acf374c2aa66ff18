/*
 * Supplies a map of parameters for a given func and subtag.
 */
package log.file;

import java.util.Map;

public interface ParamsProvider {

    Map getParams(String func, String subtag);
}
