/*
 * Base class that makes byte-backed types equal and hash by array content rather than identity.
 * Both are final, so data class subclasses such as SignedData keep this behavior.
 */
package com.evrinor.crypto.ppe.utils

import kotlinx.serialization.Serializable

@Serializable //This one is needed because of serialized SignedData
public abstract class BackedByUByteArrayWithEqualsAndOverride : BackedByUByteArray {
    final override fun equals(other: Any?): Boolean {
        // Two different subclasses holding the same bytes still compare equal.
        return if (other is BackedByUByteArrayWithEqualsAndOverride) {
            this.data.contentEquals(other.data)
        } else {
            false
        }
    }

    final override fun hashCode(): Int {
        return data.contentHashCode()
    }

    override fun toBase64String(): String {
        return super.toBase64String()
    }
}
