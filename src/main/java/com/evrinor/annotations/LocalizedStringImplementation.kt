package com.evrinor.annotations

/**
 * Marks an object as the implementation of a localization definitions class for one locale tag.
 */
@Target(AnnotationTarget.CLASS)
annotation class LocalizedStringImplementation(val locale: String)
