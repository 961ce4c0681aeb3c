package com.evrinor.common.ui

/**
 * A drawable by its resource path on the classpath, with a description resolved when shown (null
 * for none).
 */
class EvriNorDrawable(val composeResourcePath: String, val description: () -> String?)
