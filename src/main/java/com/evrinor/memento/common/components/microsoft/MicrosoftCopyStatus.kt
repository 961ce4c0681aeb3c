package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * State of an asynchronous copy, read from its monitor URL; resourceId names the new item once the
 * status is "completed".
 */
@Serializable
data class MicrosoftCopyStatus(
    val status: String? = null,
    val resourceId: String? = null
)
