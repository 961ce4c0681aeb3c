/*
 * Gives a class's simple name, else a randomly suffixed fallback per call.
 */
package com.evrinor.utils.logging

import kotlin.random.Random
import kotlin.reflect.KClass

fun KClass<*>.simpleClassNameOrDefault(default: String = "AnonymousImpl-${Random.nextInt()}"): String {
    return this.simpleName ?: default
}
