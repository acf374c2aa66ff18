package com.galnevex.dalravex.ui.main.contract;

import com.galnevex.dalravex.architecture.UiEvent;

/**
 * Adds no members; subtypes get only the UiEvent contract from it.
 */
public abstract class MainContractEventBase implements UiEvent {
}
