/*
 * Serializable pair of nullable flags: security update eligible and security update enabled.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleDriveLinkShareMetadata(
    val securityUpdateEligible: Boolean?,
    val securityUpdateEnabled: Boolean?
)
