package com.galnevex.dalravex.ui.main.contract;

import com.galnevex.dalravex.architecture.UiState;

/**
 * Adds no members; subtypes get only the UiState contract from it.
 */
public abstract class MainContractStateBase implements UiState {
}
