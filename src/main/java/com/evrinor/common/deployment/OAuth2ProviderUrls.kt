/*
 * Exposes the OAuth2 authorize, token and user-info endpoints of Google, Microsoft and Dropbox,
 * each read from DeploymentSettings under an oauth.provider.endpoint.url style key.
 */
package com.evrinor.common.deployment

/**
 * Authorize, token and user-info URLs of the OAuth providers.
 */
object OAuth2ProviderUrls {
    /**
     * Each getter calls DeploymentSettings.get on every access, so nothing is cached here and a
     * changed setting shows on the next read.
     */
    val googleAuthorizeUrl: String get() = DeploymentSettings.get("oauth.google.authorize.url")
    val googleTokenUrl: String get() = DeploymentSettings.get("oauth.google.token.url")
    val googleUserInfoUrl: String get() = DeploymentSettings.get("oauth.google.userinfo.url")

    val microsoftAuthorizeUrl: String get() = DeploymentSettings.get("oauth.microsoft.authorize.url")
    val microsoftTokenUrl: String get() = DeploymentSettings.get("oauth.microsoft.token.url")
    val microsoftUserInfoUrl: String get() = DeploymentSettings.get("oauth.microsoft.userinfo.url")

    val dropboxAuthorizeUrl: String get() = DeploymentSettings.get("oauth.dropbox.authorize.url")
    val dropboxTokenUrl: String get() = DeploymentSettings.get("oauth.dropbox.token.url")
    val dropboxUserInfoUrl: String get() = DeploymentSettings.get("oauth.dropbox.userinfo.url")
}
