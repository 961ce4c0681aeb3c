/*
 * Failure variant of Result that carries a CommonServerException and passes its identifier up as
 * the origin.
 */
package com.evrinor.common.model.general

import com.evrinor.common.model.CommonServerException
import kotlinx.serialization.Serializable

@Serializable
public data class CommonServerFailure(
    val identification: ServerIdentifier,
    val exception: CommonServerException
) : Result(identification)
