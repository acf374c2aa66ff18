/*
 * Abstract ViewModel-scoped component type that also exposes the ViewModel factories entry point
 * used by the Hilt ViewModel factory.
 */
package com.galnevex.dalravex;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelScopedComponent implements ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    GeneratedComponent {
}
