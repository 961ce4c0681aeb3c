/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.evrinor.memento.client.compose.screens.file_browser.util

class DebugUtils {
}
