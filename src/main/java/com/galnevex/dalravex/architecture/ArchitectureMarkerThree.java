/*
 * Empty marker interface; implementing it adds no methods or constants.
 */
package com.galnevex.dalravex.architecture;

public interface ArchitectureMarkerThree {
}
