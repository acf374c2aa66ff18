/*
 * Abstract component type for views inside a fragment, adding no members of its own.
 */
package com.galnevex.dalravex;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewWithFragmentScopedComponent implements ViewWithFragmentComponent,
    GeneratedComponent {
}
