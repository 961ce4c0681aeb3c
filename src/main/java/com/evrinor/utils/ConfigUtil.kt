/*
 * Locates the per-application folder under ~/.config, creating both levels when missing and
 * marking .config hidden where the file system supports DOS attributes.
 */
package com.evrinor.utils

import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption

object ConfigUtil {

    fun getConfigFolder(appName: String): File {
        val userHomeFolder = System.getProperty("user.home")
        return if (userHomeFolder.isNotEmpty()) {
            val configFolder = File(userHomeFolder, ".config")
            // mkdir creates only the last level, so .config must exist before the application
            // folder inside it can be made.
            if (!configFolder.exists()) {
                configFolder.mkdir()
            }
            val mementoConfigFolder = File(configFolder, appName)
            if (!mementoConfigFolder.exists()) {
                mementoConfigFolder.mkdir()
            }
            try {
                // Only .config is hidden; on non-DOS file systems the
                // UnsupportedOperationException is swallowed below.
                Files.setAttribute(configFolder.toPath(), "dos:hidden", true, LinkOption.NOFOLLOW_LINKS)
            } catch (exception: Exception) {
                when (exception) {
                    is UnsupportedOperationException -> {
                        // The file system has no DOS attributes; nothing to hide
                    }
                    else -> {
                        throw exception
                    }
                }
            }
            mementoConfigFolder
        } else {
            File("")
        }
    }
}
