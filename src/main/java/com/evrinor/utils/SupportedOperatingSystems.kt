/*
 * Operating systems listed as supported, each constructed with a lowercase label.
 */
package com.evrinor.utils

enum class SupportedOperatingSystems(name: String) {
    WINDOWS("windows"),
    MAC_OS("mac_os"),
    LINUX("linux")
}
