/*
 * An immutable stack, stored as a serializable inline value class over a list whose last element
 * is the top. Every push, pop or removal builds and returns a new Stack and leaves the receiver
 * unchanged, so callers must keep the returned value. pop returns both the shorter stack and the
 * former top element.
 */
package com.evrinor.utils.collections

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class Stack<TYPE>(private val list: List<TYPE>) {

    fun push(element: TYPE): Stack<TYPE> {
        return Stack(list + element)
    }

    fun peek(): TYPE? {
        return list.lastOrNull()
    }

    /**
     * Expects a non-empty stack, because list.last() throws NoSuchElementException on an empty
     * list; a one-element stack pops to an empty Stack.
     */
    fun pop(): Pair<Stack<TYPE>, TYPE?> {
        return if (list.size > 1)
            Pair(Stack(list.dropLast(1)), list.last())
        else
            Pair(Stack(emptyList()), list.last())
    }

    fun isNotEmpty(): Boolean {
        return list.isNotEmpty()
    }

    fun isEmpty(): Boolean {
        return list.isEmpty()
    }

    fun size(): Int {
        return list.size
    }

    /**
     * List minus an element drops only its first occurrence, counted from the bottom of the stack,
     * so duplicates above it stay.
     */
    fun remove(element: TYPE): Stack<TYPE> {
        return Stack(list - element)
    }

    fun removeLast(): Stack<TYPE> {
        return if (list.isNotEmpty()) {
            Stack(list.dropLast(1))
        } else {
            Stack(emptyList())
        }
    }

    fun contains(element: TYPE): Boolean {
        return list.contains(element)
    }

    fun debugContentString(): String {
        val stringBuilder = StringBuilder()
        list.forEachIndexed { index, content ->
            stringBuilder.append("$index, $content")
            stringBuilder.append('\n')
        }
        return stringBuilder.toString()
    }
}
