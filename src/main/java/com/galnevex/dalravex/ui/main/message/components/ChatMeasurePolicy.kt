/*
 * Sizes the chat area to its full bounded constraints and places six children in it, several of
 * them overlapping. The bars and the overlay are measured first at the incoming constraints, so
 * their heights can shrink the list and empty areas. Children placed later draw over earlier ones.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

object ChatMeasurePolicy: MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val topBar = measurables[0].measure(constraints)

        val listLoadMoreBar = measurables[1].measure(constraints)

        val emptyBar = measurables[4].measure(constraints)

        val complaintOverlay = measurables[5].measure(constraints)

        // Example: with maxHeight 2000, a top bar of 150 and an empty bar of 200, the list gets
        // 1650; bars taller than the space give 0.
        val listMaxHeight = (constraints.maxHeight - topBar.height - emptyBar.height).coerceAtLeast(0)
        // minHeight is clamped so it never exceeds the new maxHeight.
        val listConstraints =
            constraints.copy(minHeight = constraints.minHeight.coerceAtMost(listMaxHeight), maxHeight = listMaxHeight)
        val listPlaceable =
            measurables[2].measure(listConstraints)

        // The empty area leaves out only the empty bar, because it is placed from the top and
        // overlaps the top bar.
        val emptyAreaMaxHeight = (constraints.maxHeight - emptyBar.height).coerceAtLeast(0)
        val emptyAreaConstraints =
            constraints.copy(
                minHeight = constraints.minHeight.coerceAtMost(emptyAreaMaxHeight),
                maxHeight = emptyAreaMaxHeight
            )
        val empty = measurables[3].measure(emptyAreaConstraints)

        return layout(constraints.maxWidth, constraints.maxHeight) {
            placeSections(
                topBar = topBar,
                listLoadMoreBar = listLoadMoreBar,
                constraints = constraints,
                listPlaceable = listPlaceable,
                empty = empty,
                emptyBar = emptyBar,
                complaintOverlay = complaintOverlay
            )
        }
    }

    private fun Placeable.PlacementScope.placeSections(
        topBar: Placeable,
        listLoadMoreBar: Placeable,
        constraints: Constraints,
        listPlaceable: Placeable,
        empty: Placeable,
        emptyBar: Placeable,
        complaintOverlay:Placeable
    ) {
        topBar.place(0, 0)

        // The bar is bottom-aligned: a 100-pixel bar at maxHeight 2000 sits at y 1900.
        listLoadMoreBar.place(0, constraints.maxHeight - listLoadMoreBar.height)

        // The list starts under the top bar, so it ends no lower than the empty bar's top.
        listPlaceable.place(0, topBar.height)

        empty.place(0, 0)

        emptyBar.place(0, constraints.maxHeight - emptyBar.height)

        // Placed last, so it draws above every other child.
        complaintOverlay.place(0, 0)
    }
}
