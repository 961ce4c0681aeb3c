/*
 * Opens the file at a given path with the desktop's default application through java.awt.Desktop.
 */
package com.evrinor.common.client.compose.util

import java.awt.Desktop
import java.io.File
import java.io.IOException

class PlatformExternalFileHandler : ExternalFileHandler {
    @Throws(IOException::class)
    override fun handleFile(path: String) {
        val desktop = Desktop.getDesktop()
        // Desktop.open throws IOException when no application is associated or the launch fails.
        desktop.open(File(path))
    }
}
