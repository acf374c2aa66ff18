/*
 * Empty abstract class that only implements ArchitectureMarkerTwo.
 */
package com.galnevex.dalravex.ui.about;

import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo;

public abstract class AboutBaseViewModel implements ArchitectureMarkerTwo {
}
