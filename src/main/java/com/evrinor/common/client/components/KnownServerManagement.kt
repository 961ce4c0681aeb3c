package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import io.ktor.util.AttributeKey

/**
 * Typed request attribute keys; their names must stay distinct from each other.
 */
val SERVER_ADDRESS_ATTRIBUTE_KEY = AttributeKey<String>("ExpectedServerAddress")
val SERVER_PUBLIC_KEY_ATTRIBUTE_KEY = AttributeKey<SignaturePublicKey>("ExpectedServerPublicKey")
