/*
 * Defines a request-builder lambda that takes an address and a key and leaves the request
 * unchanged.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import io.ktor.client.request.HttpRequestBuilder

val DeleteUsingRouteEntry: HttpRequestBuilder.(address: String, key: SignaturePublicKey) -> Unit = { _, _ ->

}
