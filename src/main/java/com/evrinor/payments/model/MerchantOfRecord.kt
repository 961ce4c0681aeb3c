/*
 * Serializable set of four constants, encoded by kotlinx.serialization under their constant names.
 */
package com.evrinor.payments.model

import kotlinx.serialization.Serializable

@Serializable
enum class MerchantOfRecord {
    LEMON_SQUEEZY,
    APPLE,
    GOOGLE,
    ADMIN
}
