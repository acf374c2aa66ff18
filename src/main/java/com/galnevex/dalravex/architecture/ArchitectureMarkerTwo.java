/*
 * Empty marker interface, carrying no methods or constants at all.
 */
package com.galnevex.dalravex.architecture;

public interface ArchitectureMarkerTwo {
}
