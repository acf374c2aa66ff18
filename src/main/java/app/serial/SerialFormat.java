/*
 * Marker type for formats; it adds nothing beyond the module that ModuleProvider supplies.
 */
package app.serial;

public interface SerialFormat extends ModuleProvider{

}
