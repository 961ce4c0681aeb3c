/*
 * Gives every drive the content type null, so all rows share one type.
 */
package com.evrinor.memento.client.compose.screens.welcome

import com.evrinor.memento.common.components.LocalDrive

internal object ItemContentType : (LocalDrive) -> @ParameterName("type") Nothing? {
    override fun invoke(drive: LocalDrive): Nothing? = null
}
