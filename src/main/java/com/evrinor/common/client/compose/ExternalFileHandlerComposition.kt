/*
 * Holds an optional ExternalFileHandler in a data class; it defaults to null.
 */
package com.evrinor.common.client.compose

import com.evrinor.common.client.compose.util.ExternalFileHandler

public data class ExternalFileHandlerComposition(
    val externalFileHandler: ExternalFileHandler? = null
)
