/*
 * Marks a Ktor request by putting a true "DontSign" attribute on its builder.
 */
package com.evrinor.memento.common.util.util

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.AttributeKey

fun HttpRequestBuilder.disableEvriNorIdentitySigning() {
    attributes.put(AttributeKey("DontSign"), true)
}
