/*
 * Operating systems and cloud storage services that names may target. toString returns the display
 * name, while serialization uses the constant names.
 */
package com.evrinor.memento.common.components.file_validation

import kotlinx.serialization.Serializable

@Serializable
enum class SupportedPlatforms(private val humanReadableName: String) {
    WINDOWS("Windows"),
    MAC("Mac os"),
    LINUX("Linux"),
    ANDROID("Android"),
    IOS("iOS"),

    ONEDRIVE("OneDrive"),
    GOOGLE_DRIVE("Google Drive"),
    DROPBOX("Dropbox");

    override fun toString(): String {
        return humanReadableName
    }
}
