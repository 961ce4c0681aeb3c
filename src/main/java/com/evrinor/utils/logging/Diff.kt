/*
 * Produces text diffs of two values for logging. diffSerializable encodes both values to JSON with
 * diffJson, then compareJsonObjects walks the two objects, drops skipFields keys and recurses into
 * nested objects with a deeper indent. The result is framed by a header naming the left value's
 * class. diffIfPossible instead hands off to a value's own Diffable implementation.
 */
package com.evrinor.utils.logging

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlin.reflect.KClass

/**
 * A zero or negative count gives an empty string, because repeat runs no iterations.
 */
operator fun Char.times(count: Int): String =
    buildString {
        repeat(count) {
            append(this@times)
        }
    }

operator fun String.times(count: Int): String =
    buildString {
        repeat(count) {
            append(this@times)
        }
    }



/**
 * Throws unless both values implement Diffable; the unchecked cast lets second pass as the
 * argument.
 */
inline fun <DIFF : Any> diffIfPossible(first: Any, second: Any, kclass: KClass<DIFF>): String {
    return if (first is Diffable<*> && second is Diffable<*>) {
        (first as Diffable<Any?>).diff(second)
    } else {
        throw RuntimeException("Diff error")
    }
}

/**
 * encodeDefaults keeps fields that hold default values in the output, so changes to or from a
 * default still show.
 */
var diffJson = Json {
    allowStructuredMapKeys = true
    encodeDefaults = true
}

/**
 * These keys are dropped at every nesting level, since each recursive call filters again.
 */
val skipFields = listOf(
    "loadedFoldersMap",
    "loadedFoldersActionMap",
    "searchResults",
)

inline fun <TYPE : Any> diffSerializable(left: TYPE, right: TYPE, serializer: KSerializer<TYPE>): String {
    val leftJsonElement = diffJson.encodeToJsonElement(serializer, left)
    val rightJsonElement = diffJson.encodeToJsonElement(serializer, right)
    // Values encoding to primitives or arrays cannot be diffed and throw.
    if (leftJsonElement is JsonObject && rightJsonElement is JsonObject) {
        val diffStringBuilder = StringBuilder()
        diffStringBuilder.appendLine(left::class.simpleName!!)
        diffStringBuilder.appendLine("======= DIFF START =======")
        val diff = compareJsonObjects(leftJsonElement, rightJsonElement, 0)
        diffStringBuilder.appendLine("Diff: $diff")
        diffStringBuilder.appendLine("======= DIFF END   =======")

        return diffStringBuilder.toString()
    } else {
        throw RuntimeException("Cant diff")
    }

}



fun compareJsonObjects(leftJsonObject: JsonObject, rightJsonObject: JsonObject, indent: Int): String {
    val stringIndent = ' ' * indent
    val diffStringBuilder = StringBuilder()
    val left = leftJsonObject.entries.filter {
        val allow = !skipFields.contains(it.key)
        if (!allow) {
            diffStringBuilder.appendLine("Skipping ${it.key}")
        }

        allow
    }.associate { it.key to it.value }
    val right = rightJsonObject.entries.filter { !skipFields.contains(it.key) }.associate { it.key to it.value }
    val leftKeys = left.keys.toSet()
    val rightKeys = right.keys.toSet()
    val onlyLeft = leftKeys.subtract(rightKeys)
    val onlyRight = rightKeys.subtract(leftKeys)
    val both = leftKeys.intersect(rightKeys)

    // A key missing on the right prints null there, e.g. "a = 1 <== null".
    onlyLeft.forEach {
        diffStringBuilder.appendLine("$it = ${left[it]} <== ${right[it]}")
    }
    onlyRight.forEach {
        diffStringBuilder.appendLine("$it = ${left[it]} ==> ${right[it]}")
    }
    // Recursion happens only when both sides are objects; arrays and mismatched kinds compare by
    // equality and print whole.
    both.forEach {
        val l = left[it]
        val r = right[it]
        // Nested objects are compared recursively with a deeper indent
        if (l is JsonObject && r is JsonObject) {
            val innerDifference = compareJsonObjects(l, r, indent + 3)
            // A nested "Skipping" note alone makes the inner result non-empty, so it is shown.
            if (innerDifference.isNotEmpty()) {
                diffStringBuilder.appendLine(stringIndent + " $it -> \n$innerDifference")
            }
        } else {
            // With indent 3, count changing from 1 to 2 gives four spaces then "count = 1 ==> 2 ".
            if (left[it] != right[it]) diffStringBuilder.appendLine("${stringIndent} $it = ${left[it]} ==> ${right[it]} ")
        }
    }
    return diffStringBuilder.toString()
}
