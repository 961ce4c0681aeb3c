/*
 * Cleanup handle that Compose runs when a file item leaves composition: it removes that file's
 * entry from the shared horizontal width map and clears its slot in the item position matrix.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.runtime.DisposableEffectResult

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileItemHorizontalWidth
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.fileItemPositionMatrix
import com.evrinor.memento.common.model.files.MementoFile

class MementoFileDisposableEffect(
    private val storageId: String,
    private val mementoFile: MementoFile,
    private val fileColumnIndex: Int,
    private val fileListIndex: Int,
) : DisposableEffectResult {
    /**
     * Both removals are keyed only by the constructor values, so those must name the same storage,
     * file, column and list position the item used.
     */
    override fun dispose() {
        FileItemHorizontalWidth.removeItemFromMap(storageId, mementoFile)
        fileItemPositionMatrix.removeFromMatrix(fileColumnIndex, fileListIndex)
    }
}
