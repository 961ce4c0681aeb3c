/*
 * Builds OAuth2 provider parameters for Google, Microsoft and Dropbox remote storage, taking
 * client ids, secrets and redirect URIs from the environment-based supplier. Each builder takes
 * isTokenShareable and, when it is true, passes Platform.JVM as the overridden platform; otherwise
 * it passes null. Only Google supplies a client secret, and scopes are fixed space-separated
 * strings.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.deployment.RemoteStorageEnvironmentBasedSupplier
import com.evrinor.common.oauth.OAuth2ProviderParameters
import com.evrinor.utils.Platform

/*
 * Shareable tokens are requested with the JVM platform's client configuration
 */
object MementoStorageOauthParameters {

    /**
     * Google asks for full Drive access plus the account email, and the same override goes to the
     * client id, secret and redirect URI so all three come from one configuration.
     */
    fun google(isTokenShareable: Boolean = false): OAuth2ProviderParameters =
        OAuth2ProviderParameters(
            clientId = RemoteStorageEnvironmentBasedSupplier.getGoogleClientId(overriddenPlatform = if(isTokenShareable) Platform.JVM else null),
            clientSecret = RemoteStorageEnvironmentBasedSupplier.getGoogleClientSecret(overriddenPlatform = if (isTokenShareable) Platform.JVM else null),
            scope = "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/userinfo.email",
            redirectUri = RemoteStorageEnvironmentBasedSupplier.getGoogleRedirectUri(overriddenPlatform = if (isTokenShareable) Platform.JVM else null)
        )

    /**
     * No client secret is passed, and only the redirect URI follows isTokenShareable;
     * offline_access asks Microsoft for a refresh token.
     */
    fun microsoft(isTokenShareable : Boolean = false): OAuth2ProviderParameters =
        OAuth2ProviderParameters(
            clientId = RemoteStorageEnvironmentBasedSupplier.microsoftClientId,
            scope = "files.readwrite.all offline_access user.read",
            redirectUri = RemoteStorageEnvironmentBasedSupplier.getMicrosoftRedirectUri(overriddenPlatform = if (isTokenShareable) Platform.JVM else null)
        )

    /**
     * Like Microsoft, Dropbox gets a fixed client id and no secret; the scopes cover file content,
     * metadata, sharing and account info.
     */
    fun dropbox(isTokenShareable : Boolean = false): OAuth2ProviderParameters =
        OAuth2ProviderParameters(
            clientId = RemoteStorageEnvironmentBasedSupplier.dropboxClientId,
            scope = "files.metadata.write files.content.read files.content.write sharing.write account_info.read files.metadata.read sharing.read",
            redirectUri = RemoteStorageEnvironmentBasedSupplier.getDropboxRedirectUri(overriddenPlatform = if (isTokenShareable) Platform.JVM else null)
        )

}
