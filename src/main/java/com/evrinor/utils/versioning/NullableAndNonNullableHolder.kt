/*
 * Pairs nullable and non-nullable KType forms of one version's type.
 */
package com.evrinor.utils.versioning

import kotlin.reflect.KType

data class NullableAndNonNullableHolder(val nullable: KType, val nonNullable: KType)
