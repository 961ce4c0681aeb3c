/*
 * Lists the storage provider kinds, pairing each with a display name, an optional OAuth2
 * configuration and an optional factory that builds OAuth2 parameters from a Boolean.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.oauth.OAuth2ProviderConfiguration
import com.evrinor.common.oauth.OAuth2ProviderParameters

import kotlinx.serialization.Serializable

@Serializable
enum class SupportedStorageProviderType(
    val presentableName: String,
    val oauth2Configuration: OAuth2ProviderConfiguration?,
    val oauth2Parameters: ((Boolean) -> OAuth2ProviderParameters)?
) {
    GOOGLE_GDRIVE("Google Drive", OAuth2ProviderConfiguration.google, MementoStorageOauthParameters::google),
    MICROSOFT_ONEDRIVE("OneDrive", OAuth2ProviderConfiguration.microsoft, MementoStorageOauthParameters::microsoft),
    DROPBOX("Dropbox", OAuth2ProviderConfiguration.dropbox, MementoStorageOauthParameters::dropbox),
    /**
     * LOCAL and TEST set both OAuth2 members to null, so callers must null-check before starting
     * any OAuth2 flow.
     */
    LOCAL("Local drive", null, null),
    TEST("Test", null, null);
}
