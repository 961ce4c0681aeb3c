/*
 * Holds a single non-null value in a property that cannot be reassigned.
 */
package com.evrinor.utils.threads

class AcrossThreadReference<TYPE : Any>(val value: TYPE) {
}
