/*
 * Copies every URL part from one builder into another, and fixedClone applies that copy to a fresh
 * URLBuilder.
 */
package com.evrinor.common.util

import io.ktor.http.ParametersBuilder
import io.ktor.http.URLBuilder

fun URLBuilder.fixedClone(): URLBuilder = URLBuilder().fixedTakeFrom(this)

fun URLBuilder.fixedTakeFrom(url: URLBuilder): URLBuilder {
    protocol = url.protocol
    host = url.host
    port = url.port
    encodedPathSegments = url.encodedPathSegments
    encodedUser = url.encodedUser
    encodedPassword = url.encodedPassword
    // Query parameters are rebuilt into a new builder, so later edits to the copy's query leave
    // the source unchanged.
    encodedParameters = ParametersBuilder().apply { appendAll(url.encodedParameters.build()) }
    encodedFragment = url.encodedFragment
    trailingQuery = url.trailingQuery
    return this
}
