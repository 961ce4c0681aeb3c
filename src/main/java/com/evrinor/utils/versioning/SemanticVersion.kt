/*
 * Holds a serializable major.minor.patch version with an optional extra string.
 */
package com.evrinor.utils.versioning

import kotlinx.serialization.Serializable

@Serializable
public data class SemanticVersion(
    val major: UInt,
    val minor: UInt,
    val patch: UInt,
    val additional: String? = null
)
