/*
 * Serializable record pairing an optional application and user, each null when not given.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftLastModifiedBy(
    val application: MicrosoftApplication? = null,
    val user: MicrosoftUser? = null,
)
