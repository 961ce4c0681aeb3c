/*
 * Wraps an optional MicrosoftOwner for kotlinx.serialization; a missing owner field decodes as
 * null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftShared(
    val owner: MicrosoftOwner? = null,
)
