/*
 * Bridges a state machine Portal to a UI listener. Subclasses map each STATE to a VIEW_STATE,
 * stick subscribes and pushes the mapped states to the listener, and dissolve detaches it. Call
 * stick before expecting updates, and dissolve to stop them.
 */
package com.evrinor.common.client.ui

import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.State
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.threads.ObservationTracker
import com.evrinor.utils.threads.Portal
import com.evrinor.utils.threads.PortalTransportable
import com.evrinor.utils.threads.currentThreadName
import kotlinx.coroutines.MainScope

abstract class EvriNorGlue<VIEW_STATE, STATE>(val portal: Portal<Action, STATE>)
where
VIEW_STATE: EvriNorViewState,
STATE: State, STATE: PortalTransportable<STATE> {

    var viewStateListener: ((VIEW_STATE) -> Unit)? = null
    val debugSticking = false

    var observationTracker: ObservationTracker? = null

    val logger: Logger by lazy { LoggerFactory.createLogger(this::class.simpleName!!) }

    val scope = MainScope()

    abstract fun stateToViewState(state: STATE): VIEW_STATE

    fun stick(listener: (VIEW_STATE) -> Unit) {
        logger.debug("Sticking on ${currentThreadName()}")
        if (debugSticking) {
            if (viewStateListener != null ) {
                logger.debug("Already stuck but another stick requested! Returning!")
                return
            }
        }
        viewStateListener = listener
        // Subscribing before reading the current state means no change between the two steps is
        // lost, though the listener may receive the same state twice.
        observationTracker = portal.observeStateChanges {
            // stateToViewState runs twice per change here, once for the log and once for delivery.
            logger.debug("Glue processing viewState ${stateToViewState(it)}")
            viewStateListener?.invoke(stateToViewState(it))
        }
        // Deliver the current state after subscribing to changes
        val currentState = currentState()
        logger.debug("Current statemachine received by glue: $currentState")
        viewStateListener?.invoke(currentState)
    }

    fun currentState(): VIEW_STATE {
        return stateToViewState(portal.currentState())
    }

    // Does nothing unless a listener is set. Clearing the listener first means any callback that
    // arrives during or after stopObserving skips delivery through the null-safe invoke.
    open  fun dissolve() {
        viewStateListener?.let {
            logger.debug("Dissolving ${this::class.simpleName!!}")
            viewStateListener = null
            observationTracker?.stopObserving()
        }
    }

}
