/*
 * Serializable Transmittable singleton with no fields, for responses that have no content.
 */
package com.evrinor.common.model.general

import kotlinx.serialization.Serializable

@Serializable
public object EmptyResponse : Transmittable
