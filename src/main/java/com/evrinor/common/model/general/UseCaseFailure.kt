/*
 * Pairs a server identifier with a use-case exception, as a serializable Result subtype.
 */
package com.evrinor.common.model.general

import com.evrinor.common.model.UseCaseException
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

/**
 * The exception is serialized polymorphically, so its concrete subclasses must be registered in
 * the serializers module used.
 */
@Serializable
data class UseCaseFailure(
    val identification: ServerIdentifier,
    @Polymorphic
    val exception: UseCaseException
) : Result(identification)
