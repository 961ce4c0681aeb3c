package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * Answer of createUploadSession: the pre-authorised URL the chunks are PUT to.
 */
@Serializable
data class MicrosoftUploadSession(
    val uploadUrl: String,
    val expirationDateTime: String? = null
)
