/*
 * Declares an empty internal class with no members or behavior.
 */
package com.evrinor.memento.client.compose.screens.file_browser

internal class ComposeDebug
