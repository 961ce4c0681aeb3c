/*
 * Resubmits the action wrapped in a RequestOAuthTokenRefresh to the super machine, exactly as
 * retryOriginalAction does.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.Action

suspend fun UserFileStorageSubMachine.retryOriginalActionAgain(action: ManageStorageAction) {
    superMachine.process(
            ((action as RequestOAuthTokenRefresh).retryAction as Action)
    )
}
