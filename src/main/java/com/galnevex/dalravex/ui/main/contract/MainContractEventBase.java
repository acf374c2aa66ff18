package com.galnevex.dalravex.ui.main.contract;

import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo;

/**
 * Adds no members; subtypes get only the UiEvent (ArchitectureMarkerTwo) contract from it.
 */
public abstract class MainContractEventBase implements ArchitectureMarkerTwo {
}
