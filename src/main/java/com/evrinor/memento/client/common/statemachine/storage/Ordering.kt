/*
 * Defines the two sort directions, ascending and descending, as an enum.
 */
package com.evrinor.memento.client.common.statemachine.storage

enum class Ordering {
    ASCENDING, DESCENDING
}
