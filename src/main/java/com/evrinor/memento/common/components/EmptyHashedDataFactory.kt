/*
 * Lambda that yields an empty HashedData: no bytes, second field zero.
 */
package com.evrinor.memento.common.components

import com.evrinor.crypto.ppe.hash.HashedData

internal val EmptyHashedDataFactory = {
    HashedData(
        UByteArray(0), 0
    )
}
