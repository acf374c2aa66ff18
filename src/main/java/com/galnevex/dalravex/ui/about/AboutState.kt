/*
 * About screen state: a loading flag plus the app version name and code, all defaulted so
 * AboutState() needs no arguments.
 */
package com.galnevex.dalravex.ui.about

import com.galnevex.dalravex.architecture.ArchitectureMarkerThree

data class AboutState(
    val loading: Boolean = false,
    val versionName: String = "",
    val versionCode: Int = 0
) : ArchitectureMarkerThree
