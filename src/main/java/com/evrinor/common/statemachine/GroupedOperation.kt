/*
 * Gives an implementing type a string group id, read through groupId.
 */
package com.evrinor.common.statemachine

interface GroupedOperation {
    val groupId: String
}
