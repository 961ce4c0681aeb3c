/*
 * Bundles a click, its position and the held keys, which default to [NONE].
 */
package com.evrinor.common.client.compose.util

data class CommonMouseClickEvent(
    val click: CommonMouseClick,
    val position: EventPosition,
    val keysPressed: List<CommonKeyPress> = listOf(CommonKeyPress.NONE)
)
