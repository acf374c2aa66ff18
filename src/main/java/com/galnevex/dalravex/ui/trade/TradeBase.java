/*
 * An empty abstract base type that passes the ArchitectureMarkerOne interface on to its
 * subclasses.
 */
package com.galnevex.dalravex.ui.trade;

import com.galnevex.dalravex.architecture.ArchitectureMarkerOne;

public abstract class TradeBase implements ArchitectureMarkerOne {
}
