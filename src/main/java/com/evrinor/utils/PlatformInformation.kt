/*
 * Describes the running platform: always JVM, no camera, and an OS read once from os.name when the
 * object loads.
 */
package com.evrinor.utils

import com.evrinor.utils.random.UnsecureRandomExtensions
import kotlin.random.Random

object PlatformInformation {
    val jvmOperatingSystem: JvmOperatingSystem? = getJvmOperatingSystem()

    val currentPlatform: Platform = Platform.JVM

    fun hasCamera(): Boolean {
        return false
    }

    val bestGuessDeviceIdentifier: String = getJvmOperatingSystem().name + '-' +
            with(UnsecureRandomExtensions) { Random.unsecureRandomPrintableString(4) }
}

fun getJvmOperatingSystem(): JvmOperatingSystem {
    val target = System.getProperty("os.name")
    // Linux must match exactly, the others by prefix: "Windows 11" gives WINDOWS, "Mac OS X" gives
    // MAC, "FreeBSD" throws.
    val os = when {
        target == "Linux" -> JvmOperatingSystem.LINUX
        target!!.startsWith("Windows") -> JvmOperatingSystem.WINDOWS
        target.startsWith("Mac") -> JvmOperatingSystem.MAC
        else -> throw RuntimeException("Unsupported os")
    }
    return os
}
