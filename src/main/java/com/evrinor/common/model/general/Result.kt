/*
 * Sealed serializable root of all outcomes, so a when over its variants can be exhaustive.
 */
package com.evrinor.common.model.general

import kotlinx.serialization.Serializable

@Serializable
public sealed class Result(
    val originServerIdentifier: ServerIdentifier
)
