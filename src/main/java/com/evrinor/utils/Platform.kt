/*
 * Platforms code may run on; PlatformInformation here always reports JVM.
 */
package com.evrinor.utils

enum class Platform {
    ANDROID,
    JVM,
    IOS,
    NATIVE,
    WEB,
}
