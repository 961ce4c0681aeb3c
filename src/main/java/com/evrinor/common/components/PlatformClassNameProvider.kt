package com.evrinor.common.components

/**
 * Each platform supplies its own class-name lookup. The result becomes part of storage keys, so it
 * must stay stable across runs.
 */
internal expect object PlatformClassNameProvider {
    fun provideClassName(ref: Any): String
}
