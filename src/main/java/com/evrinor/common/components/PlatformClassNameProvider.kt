package com.evrinor.common.components

/**
 * Gives the simple class name of ref. The result becomes part of storage keys, so it must stay
 * stable across runs.
 */
internal object PlatformClassNameProvider {
    fun provideClassName(ref: Any): String = ref::class.simpleName ?: throw RuntimeException("Anonymous class")
}
