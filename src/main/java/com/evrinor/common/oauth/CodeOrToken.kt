/*
 * Groups an optional authorization code, port and Android token, each defaulting to null.
 */
package com.evrinor.common.oauth

data class CodeOrToken(
    val code: String? = null,
    val port: Int? = null,
    val token: AndroidToken? = null
)
