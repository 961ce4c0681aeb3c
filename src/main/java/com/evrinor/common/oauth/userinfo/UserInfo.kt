/*
 * Declares a single contract: implementers must return a username string.
 */
package com.evrinor.common.oauth.userinfo

interface UserInfo {
    fun getUsername(): String
}
