/*
 * Base for serializable crypto parameters whose erase wipes the backing bytes by zeroing them
 * through libsodium.
 */
package com.evrinor.crypto.ppe.utils

import com.evrinor.kotlin.crypto.util.LibsodiumUtil
import kotlinx.serialization.Serializable

@Serializable
abstract class CryptoParameter : BackedByUByteArrayWithEqualsAndOverride(), Eraseable {


    override fun erase() {
        LibsodiumUtil.memzero(this.data)
    }
}
