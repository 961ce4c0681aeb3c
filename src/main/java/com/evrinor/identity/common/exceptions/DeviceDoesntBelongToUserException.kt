/*
 * Declares a serializable UseCaseException subtype that adds no fields or behavior.
 */
package com.evrinor.identity.common.exceptions

import com.evrinor.common.model.UseCaseException
import kotlinx.serialization.Serializable

@Serializable
class DeviceDoesntBelongToUserException : UseCaseException()
