package com.evrinor.utils.threads

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

class Portal<IN, OUT : PortalTransportable<OUT>> private constructor(
    private val name: String,
    private val threadOnTheOtherSide: SingleThreadRunner,
    private val otherSideReceiverStationReference: AcrossThreadReference<RelayStation<IN, OUT>>
) {



    private val loggerForPortalThreadOnly: Logger by lazy { LoggerFactory.createLogger("${this::class.simpleName!!}-${name}") }


    lateinit var lastState: OUT
    val stateListeners: MutableList<(OUT) -> Unit> = CopyOnWriteArrayList()
    /**
     * Created lazily so its initial value is taken from lastState at first access, which must come
     * after initialize has set it.
     */
    val mutableStateFlow: MutableStateFlow<OUT> by lazy { MutableStateFlow(lastState) }

    val supervisor: CompletableJob = SupervisorJob()

    val portalScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined + supervisor)



    companion object {
        /**
         * @param portalName Portal name used for logging and as a name of the single thread runner thread on the other side
         * @param specificDispatcher If set the relay station on this side is run on the provided dispatcher otherwise the dispatcher that was used when creating and invoking this function is used.
         * @param otherSideCreator function for creating and returning relay station object of RelayStation type on the other side.
         *
         */
        suspend fun <IN, OUT: PortalTransportable<OUT>> create(
            portalName: String,
            specificDispatcher: CoroutineDispatcher? = null,
            otherSideCreator: (CoroutineDispatcher) -> RelayStation<IN, OUT>
        ): Portal<IN, OUT> {
            val logger = LoggerFactory.createLogger("PortalCreator-${portalName}")

            logger.debug("Creating this side on ${currentThreadName()}")


            val threadOnTheOtherSide = SingleThreadRunner(name = portalName)
            // With no specificDispatcher the caller's interceptor is cast to CoroutineDispatcher;
            // a context whose interceptor is not a dispatcher fails this cast.
            val thisSideCoroutineDispatcher = specificDispatcher ?: coroutineContext[ContinuationInterceptor] as CoroutineDispatcher

            val otherSideReceiverStationReference = threadOnTheOtherSide.run {
                    logger.debug("Creating other side on ${currentThreadName()}")
                    AcrossThreadReference(otherSideCreator(threadOnTheOtherSide.dispatcher))
            }

            logger.debug("Other side receiver created ${currentThreadName()}")

            val portal = Portal<IN, OUT>(portalName, threadOnTheOtherSide, otherSideReceiverStationReference)
            portal.initialize(thisSideCoroutineDispatcher, logger)
            logger.debug("Portal created, returning ${currentThreadName()}")
            return portal

        }
    }


    private suspend fun initialize(thisSideCoroutineContext: CoroutineContext, logger: Logger) {
        // The portal is wrapped so the callback running on the other thread reaches it only
        // through the reference, not directly.
        val thisSideReceiverStationReference = AcrossThreadReference(this)
        logger.debug("Created this side reference on ${currentThreadName()}")
        threadOnTheOtherSide.run {
            // States coming from the other side are handed back on this side's context
            otherSideReceiverStationReference.value.setOtherWayConnection {
                // Each incoming state is received on this side's context rather than on the other
                // side's thread, and the other side waits for it, so states arrive one at a time
                // and in order.
                withContext(thisSideCoroutineContext) {
                    logger.debug("Callback from the other side side on ${currentThreadName()}")
                    thisSideReceiverStationReference.value.receive(it)
                }
            }
        }
        // Runs after the callback is registered, so a state pushed by the other side in between is
        // handed back and may then be overwritten by this snapshot. This is the first write to
        // lastState; currentState() or mutableStateFlow read before it throw because lastState is
        // lateinit.
        lastState = threadOnTheOtherSide.run { otherSideReceiverStationReference.value.synchronizedRetrieval()!! }
    }

    fun receive(message: OUT) {
        lastState = message
        stateListeners.forEach {
            it(message)
        }
        // Listeners are called synchronously before the flow emission; the emission runs
        // Unconfined under the supervisor, so a failure there does not cancel portalScope.
        portalScope.launch {
            mutableStateFlow.emit(message)
        }
    }


    suspend fun send(request: IN) {
        loggerForPortalThreadOnly.debug("Sending $request from ${currentThreadName()}")
        // Only launches on the other thread and returns without waiting for the other side to
        // process the request.
        threadOnTheOtherSide.launch { otherSideReceiverStationReference.value.receive(request) }
        loggerForPortalThreadOnly.debug("Sent $request from ${currentThreadName()}")
    }

    fun observeStateChanges(observer: (OUT) -> Unit): ObservationTracker {
        stateListeners.add(observer)
        // Removing from the tracker drops only the first listener equal to observer, so a listener
        // added twice needs two removals.
        return ObservationTracker { stateListeners.remove(observer) }
    }

    fun stateFlow(): Flow<OUT> {
        return mutableStateFlow
    }


    /**
     * For transportables handed over by the portal helpers, which carry no type.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun receiveTransported(message: Any?) = receive(message as OUT)

    fun currentState(): OUT {
        return lastState
    }



}
