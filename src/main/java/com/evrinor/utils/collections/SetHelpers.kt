package com.evrinor.utils.collections

fun <T: Any>MutableSet<T>?.addAndCreateSetWhenNeeded(item: T): Set<T> {
    // A null receiver yields a new set holding only the item; otherwise the same set is changed
    // and returned.
    return this?.apply { add(item) } ?: mutableSetOf(item) //Very intereting how this compiles and works, it looks wrong, but sishould smart cast
}
