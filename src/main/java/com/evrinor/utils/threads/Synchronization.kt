/*
 * An extension that wraps any non-null value in an AcrossThreadReference.
 */
package com.evrinor.utils.threads

fun <T: Any> T.crossThreadRef() : AcrossThreadReference<T> = AcrossThreadReference(this)
