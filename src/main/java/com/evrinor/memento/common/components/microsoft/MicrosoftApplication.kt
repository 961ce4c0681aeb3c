package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * The application in a createdBy or lastModifiedBy identity set; either field may be absent.
 */
@Serializable
data class MicrosoftApplication(
    val displayName: String? = null,
    val id: String? = null
)
