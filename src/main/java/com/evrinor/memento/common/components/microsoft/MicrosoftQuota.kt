/*
 * Holds a storage quota decoded by kotlinx.serialization; every field defaults to null, so absent
 * keys leave that value null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftQuota(
    val deleted: Long? = null,
    val remaining: Long? = null,
    val state: String? = null,
    val storagePlanInformation: MicrosoftStoragePlanInformation? = null,
    val total: Long? = null,
    val used: Long? = null
)
