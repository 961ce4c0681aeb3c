/*
 * When invoked, tells the parent machine that serialization failed by sending the
 * SerializationFailure object, which carries no details.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

class SerializationFailureHandler(private val subMachine: SubMachine) {
    suspend operator fun invoke(scope: CoroutineScope) {
        subMachine.superMachine.process(SerializationFailure)
    }

}
