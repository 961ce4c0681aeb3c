/*
 * Each base URL is looked up from DeploymentSettings on every access rather than once. A key with
 * no value throws IllegalStateException when that property is read, not when the object loads.
 */
package com.evrinor.common.deployment

/**
 * Base URLs (no trailing slash) of the cloud storage APIs.
 */
object CloudApiBaseUrls {
    val googleDriveBaseUrl: String get() = DeploymentSettings.get("api.googledrive.base.url")
    val googleDriveUploadBaseUrl: String get() = DeploymentSettings.get("api.googledrive.upload.base.url")
    val dropboxApiBaseUrl: String get() = DeploymentSettings.get("api.dropbox.base.url")
    val dropboxContentBaseUrl: String get() = DeploymentSettings.get("api.dropbox.content.base.url")
    val microsoftGraphBaseUrl: String get() = DeploymentSettings.get("api.microsoftgraph.base.url")
}
