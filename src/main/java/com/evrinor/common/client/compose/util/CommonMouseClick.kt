/*
 * Kinds of mouse click for CommonMouseClickEvent; only a right click exists.
 */
package com.evrinor.common.client.compose.util

enum class CommonMouseClick {
    RIGHT_CLICK
}
