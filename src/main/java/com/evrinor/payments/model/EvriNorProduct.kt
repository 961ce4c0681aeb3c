/*
 * Serializable value that carries only a product identifier and is nested in subscriptions.
 */
package com.evrinor.payments.model

import kotlinx.serialization.Serializable

@Serializable
data class EvriNorProduct(
    val productId: String
)
