/*
 * Names the two start angles for the progress arc: -90 is the 12 o'clock position and 90 is the 6
 * o'clock position.
 */
package com.galnevex.dalravex.ui.components

/**
 * Where the progress arc of [CircularProgressBar] starts; angles as drawArc takes them (0° = 3 o'clock, clockwise).
 */
enum class CircularProgressStartAnchor(val startAngle: Float) {
    TOP(-90f),
    BOTTOM(90f),
}
