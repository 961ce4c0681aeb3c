/*
 * Desktop operating systems that getJvmOperatingSystem maps the os.name property onto.
 */
package com.evrinor.utils

enum class JvmOperatingSystem {
    LINUX,
    MAC,
    WINDOWS
}
