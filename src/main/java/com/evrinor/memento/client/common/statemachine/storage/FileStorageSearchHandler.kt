/*
 * Runs a user search on one storage controller and streams the matches to the super machine in
 * batches. The invoke extension runs inside handleTokenExceptions; it collects the search flow
 * through a buffer and gathers items in a list under a mutex. Every 100 items it filters the list
 * by the action's categories and year range and posts a SearchSuccess, then posts whatever is left
 * once collection ends.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.components.StorageController
import com.evrinor.memento.common.model.files.MementoFileItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.sync.Mutex

internal class FileStorageSearchHandler(private val action: FileStorageAction, private val storage: StorageController) {
    suspend operator fun UserFileStorageSubMachine.invoke(scope: CoroutineScope) {
        handleTokenExceptions(
            action as StorageAction,
            null,
            { exception: Exception ->
                exception.printStackTrace()
                // Cancellation is only printed; any other exception launches the search failure
                // handler.
                if (exception !is CancellationException) {
                    launchInSubMachineScope(block = searchFailureHandler(action, storage, exception))
                }
            }
        ) {
            val flow = storage.search(
                query = (action as UserRequestedSearch).searchTerm
            )
            val fileListMutex = Mutex()
            val fileList = mutableListOf<MementoFileItem>()
            // The same value sets the flow buffer capacity and the batch threshold of buffer / 2 -
            // 1, which is 99.
            val buffer = 200
            flow.buffer(buffer).collect(object : FlowCollector<MementoFileItem> {
                override suspend fun emit(value: MementoFileItem) {
                    // The lock covers the add, the size check and the clear, so a batch is never
                    // sent and cleared halfway through.
                    fileListMutex.lock()
                    fileList.add(value)
                    // Send partial results once enough items have accumulated
                    if (fileList.size > buffer / 2 - 1) {
                        // Since size > 99, a batch goes out when the 100th item is added.
                        val filteredList = SearchUtil.filterResultList(
                            fileList,
                            action.filters.fileCategories,
                            action.filters.yearRange
                        )
                        // The SearchSuccess is launched without waiting for it, so collection goes
                        // on while it is dispatched.
                        launchInSubMachineScope {
                            superMachine.process(
                                SearchSuccess(
                                    action.searchTerm,
                                    storage.storageId,
                                    filteredList,
                                    storage is LocalStorageController
                                )
                            )
                        }
                        // Clearing starts the next batch, so each item is sent in only one batch.
                        fileList.clear()
                    }
                    fileListMutex.unlock()
                }
            })
            // This sends the remainder after the flow completes: 250 items give batches of 100 and
            // 100, then 50 here. With no items, an empty SearchSuccess is still sent.
            val filteredList = SearchUtil.filterResultList(
                fileList,
                action.filters.fileCategories,
                action.filters.yearRange
            )
            launchInSubMachineScope {
                superMachine.process(
                    SearchSuccess(
                        action.searchTerm,
                        storage.storageId,
                        filteredList,
                        storage is LocalStorageController
                    )
                )
                //update list with search result
            }
        }
    }
}
