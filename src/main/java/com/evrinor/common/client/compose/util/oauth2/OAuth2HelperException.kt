/*
 * Sealed base for this package's OAuth2 helper errors, so its subclasses form a closed set.
 */
package com.evrinor.common.client.compose.util.oauth2

sealed class OAuth2HelperException : Exception()
