/*
 * Declares a callback that gets a file path and may throw IOException.
 */
package com.evrinor.common.client.compose.util

import java.io.IOException

interface ExternalFileHandler {
    @Throws(IOException::class)
    fun handleFile(path: String)
}
