/*
 * Serializable holder of three optional hash strings; fields absent from input decode as null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftHashes(
    val quickXorHash: String? = null,
    val sha1Hash: String? = null,
    val sha256Hash: String? = null
)
