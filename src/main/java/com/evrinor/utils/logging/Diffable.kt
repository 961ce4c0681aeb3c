/*
 * Implementers render their differences from another value as indented text.
 */
package com.evrinor.utils.logging

interface Diffable<DIFFABLE> {
    fun diff(other: DIFFABLE, indent: Int = 0): String
}
