package com.galnevex.dalravex.ui.main.contract;

import com.galnevex.dalravex.architecture.ArchitectureMarkerThree;

/**
 * Adds no members; subtypes get only the UiState (ArchitectureMarkerThree) contract from it.
 */
public abstract class MainContractStateBase implements ArchitectureMarkerThree {
}
