/*
 * Lists the held-key states, NONE or CTRL, that a click event carries.
 */
package com.evrinor.common.client.compose.util

enum class CommonKeyPress {
    NONE,
    CTRL
}
