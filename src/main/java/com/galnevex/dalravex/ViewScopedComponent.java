/*
 * Abstract view-scoped component type that adds no members of its own.
 */
package com.galnevex.dalravex;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewScopedComponent implements ViewComponent, GeneratedComponent {
}
