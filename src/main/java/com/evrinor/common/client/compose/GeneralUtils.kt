/*
 * Renders the markdown content as plain Text, without interpreting markdown syntax.
 */
package com.evrinor.common.client.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
public fun Markdown(content: String) {
    Text(content)
}
