/*
 * One case of the sealed OAuth2HelperException, with no message or fields.
 */
package com.evrinor.common.client.compose.util.oauth2

class NoCurrentActivity : OAuth2HelperException()
