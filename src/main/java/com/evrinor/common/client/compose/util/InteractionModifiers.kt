package com.evrinor.common.client.compose.util

/**
 * Encapsulates special interaction modifiers.
 */
data class InteractionModifiers(
    val rightClick: Boolean = false,
    val ctrlPressed: Boolean = false,
    val shiftPressed: Boolean = false
)
