/*
 * Holds the assignable list of composables that ExperimentalScreen draws, in order.
 */
package com.evrinor.common.client.compose.screens.experimental

import androidx.compose.runtime.Composable

object ExperimentalScreenObject {
    /**
     * A plain var rather than Compose state, so reassigning it does not by itself trigger
     * recomposition.
     */
    var experimentalSubScreens: List<@Composable () -> Unit> = emptyList()
}
