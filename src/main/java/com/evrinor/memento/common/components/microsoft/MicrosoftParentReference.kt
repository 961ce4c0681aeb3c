package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * Parent Reference Information
 */
@Serializable
data class MicrosoftParentReference(
    val driveId: String? = null,
    val driveType: String? = null,
    val id: String? = null,
    val path: String? = null
)
