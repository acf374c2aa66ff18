package com.galnevex.dalravex.architecture.viewmodel;

import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo;

import kotlinx.coroutines.flow.d;
import kotlinx.coroutines.flow.w_2;

/**
 * View-model contract: state, effects, and two ways to submit actions.
 */
public interface ViewModelStateContract {

    w_2 getState();

    d getEffects();

    void handleAction(ArchitectureMarkerTwo action);

    void postAction(ArchitectureMarkerTwo transform);
}
