package com.galnevex.dalravex

import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.internal.GeneratedComponent

/**
 * Scope for services; declares no members of its own.
 */
abstract class AppServiceComponent : ServiceComponent, GeneratedComponent
