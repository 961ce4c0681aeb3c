/*
 * Serializable space-usage reply; fields absent when decoding take the defaults shown.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
data class DropboxSpaceUsageResponse(val allocation: Allocation = Allocation(),
                                     val used: Long = 0)
