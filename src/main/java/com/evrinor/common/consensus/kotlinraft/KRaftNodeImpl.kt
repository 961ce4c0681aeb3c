/*
 * Runs one member of a Raft-style consensus group. start loads the persisted state, log and
 * snapshot, then launches a loop that acts on the current role: a follower waits out the election
 * timeout, a candidate runs an election and a leader runs a heartbeat coroutine until it ends.
 * Peer messages pass through receiveMessage under receiverMutex. A client append reaches the
 * leader directly or is forwarded by a follower, and it suspends until the replication coroutine
 * reports majority or failure. All node state lives in one immutable NodeState behind an atomic
 * reference, and snapshots are taken under appendMutex once the count of non-snapshotted entries
 * reaches entriesBeforeSnapshot.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.utils.logging.LogLevel
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.measureTimedValue
import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.getAndUpdate
import kotlinx.atomicfu.update
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Generic over the entry, snapshot and state machine types. consensusName must match on every
 * incoming message, and entriesBeforeSnapshot sets how many non-snapshotted entries trigger a
 * snapshot, 1000 by default.
 */
public open class KRaftNodeImpl<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>>(
    public val nodeId: KRaftNodeId,
    initialMembership: Set<KRaftNodeId>,
    internal val stateMachine: StateMachineType,
    public val clock: Clock = Clock.System,
    public val sender: KRaftCommunicator,
    public val kRaftStableStorage: KRaftStableStorage<LogEntryType, SnapshotType>,
     public val consensusName: String = "Default",
    public val customCoroutineScope: CoroutineScope? = null,
    public val entriesBeforeSnapshot: Int = 1000,
) : KRaftNode<LogEntryType, SnapshotType, StateMachineType> {

    internal val nodeFailed : AtomicBoolean = atomic(false)

    /**
     * Handles one peer message at a time, because every dispatch and the snapshot check that
     * follows it run inside receiverMutex. A consensus name mismatch is thrown to the caller
     * rather than answered.
     */
    override suspend fun receiveMessage(from: KRaftNodeId, message: KRaftMessage): KRaftMessageResponse {
        val timedResponse = measureTimedValue {
            // When the node is stopped, this return leaves both the inline measureTimedValue
            // lambda and the method at once, so no duration is logged.
            if (nodeStatus() == NodeStatus.STOPPED) {
                return KRaftMessageResponse.CouldntDeliverMessage("Node stopped")
            }
            if(message.consensusName != consensusName) {
                throw RuntimeException("Wrong consensus")
            }
            val response = receiverMutex.withLock {
                logger.debug("${tabLogUsingId()} R:${from.id}->${nodeId.id}: $message")
                // The casts from star projections are unchecked under erasure, so entries of
                // another type would only fail where they are used.
                val response = when (message) {
                    is KRaftMessage.AppendEntries<*> -> handleAppendEntriesMessage(from, message as KRaftMessage.AppendEntries<LogEntryType>)
                    is KRaftMessage.VoteRequest -> handleVoteRequest(from, message)
                    is KRaftMessage.InstallSnapshot<*> -> handleInstallSnapshotRequest(from, message as KRaftMessage.InstallSnapshot<SnapshotType>)
                    is KRaftMessage.ForwardedAppendRequest<*> -> {
                        // A forward that reaches a node that is not leader is answered false,
                        // which the forwarding follower turns into a failed append.
                        if (currentState.role != KRaftRole.LEADER) {
                            logger.error("Got a forwarded append request, but not a leader")
                            KRaftMessageResponse.ForwardedAppendResponse(false)
                        } else {
                            logger.debug("${tabLogUsingId()} Got forward request ${message.update}")
                            // This nests a full leader append, including its replication wait,
                            // inside receiverMutex, so no other message is handled until it
                            // returns.
                            val result = appendToConsensusLog(message.update as LogEntryType)
                            KRaftMessageResponse.ForwardedAppendResponse(result.success)
                        }

                    }
                }
                logger.debug("${tabLogUsingId()} RESP: $response")

                appendMutex.withLock {
                    // Checked after every message, inside appendMutex so the snapshot never cuts
                    // into an append. With the default of 1000, the message that brings the count
                    // to 1000 triggers it.
                    if (logAndSnapshot.exclusive { it.countOfNonSnapshottedElements >= entriesBeforeSnapshot }) {
                        createAndStoreSnapshot()
                    }
                }
                response
            }


            logger.debug("${tabLogUsingId()}SEND: $response")

            response
        }
        logger.debug("${tabLogUsingId()}Time to process ${timedResponse.duration}")
        return timedResponse.value
    }

    //Everything else should block on this one - receiver, sender, append
    val receiverMutex= Mutex()
    //Extra safety check for membership states and machine state, also guards execution of pending queries
    val stateMachineUpdateMutex = Mutex()
    //This one is used to control access to append function and also to protect from creating new snapshot at inconvenient time, snapshot process creates gaps in entry log
    val appendMutex = Mutex()

    /**
     * Guards pendingQueries, a plain map, during registration, copying and removal.
     */
    val queryMutex = Mutex()

    /**
     * Serializes forwarding, so only one forwarded append from this node is in flight at a time.
     */
    val forwardMutex = Mutex()

    val synchronizationMutex = Mutex()

    /**
     * Handles to the coroutines that stop cancels. appendJob holds only the latest replication
     * job, since each leader append overwrites it.
     */
    val appendJob: AtomicRef<Job?> = atomic(null)
    val nodeJob: AtomicRef<Job?> = atomic(null)
    val candidateJob: AtomicRef<Job?> = atomic(null)
    val heartBeatJob: AtomicRef<Job?> = atomic(null)
    /**
     * Logs exceptions that escape node coroutines instead of leaving them to the default handler.
     */
    val handler = CoroutineExceptionHandler { _, exception ->
        logger.error("${tabLogUsingId()} Unhandled exception in node coroutine: $exception")
    }
    /**
     * A supplied scope lends its context with this handler added; otherwise the node runs on
     * Dispatchers.Default.
     */
    val nodeCoroutineScope = customCoroutineScope?.let { CoroutineScope(it.coroutineContext + handler) }
                                        ?: CoroutineScope(Dispatchers.Default + handler)

    val logAndSnapshot = KRaftLogWithSnapshot<LogEntryType, SnapshotType>()

    /**
     * Loading runs before nodeJob is set, so until the loop is launched nodeStatus reports STOPPED
     * and receiveMessage turns peers away.
     */
    public override suspend fun start() : Job {
        logger.debug("${tabLogUsingId()} ${nodeId.id} starting")
        logger.debug("${tabLogUsingId()} ${nodeId.id} initialConsensus ${currentState.currentMembership}")
        updateNodeState { startUpdate() }

        loadState()

        loadLog()

        loadSnapshot()

        //First time setup
        nodeJob.update {
            // A second start throws here, but only after the persisted state has already been
            // reloaded.
            if (it != null) {
                throw RuntimeException("Node already started")
            }
            nodeCoroutineScope.launch {
                while (true) {
                    // The role is re-read on each pass, so a role change made elsewhere takes
                    // effect once the current branch returns.
                    when (currentState.role) {
                        KRaftRole.FOLLOWER -> {
                            logger.debug("${tabLogUsingId()} ${nodeId.id} as follower")

                            // The wait is computed from the last heartbeat; a heartbeat arriving
                            // during the delay moves the timeout on, so the node stays follower.
                            val waitTime = receiveHeartbeatAndGetMillisecondsToNextTimeout()
                            logger.debug("${tabLogUsingId()} ${nodeId.id} waiting $waitTime")

                            //Failed Heartbeat
                            logger.debug("${tabLogUsingId()} ${nodeId.id} running timeout logic")

                            delay (waitTime)

                            // Only a non-positive remainder starts an election; otherwise the loop
                            // goes round and waits again.
                            if (receiveHeartbeatAndGetMillisecondsToNextTimeout() <= 0) {
                                updateNodeState { convertToCandidateUpdate() }
                            }
                        }
                        KRaftRole.CANDIDATE -> {
                            // The loop resumes only once the election coroutine ends, and a null
                            // job sends it straight back to re-read the role.
                            startCandidate()?.join()
                        }

                        KRaftRole.LEADER -> {
                            // Any earlier heartbeat coroutine is cancelled before a new one is
                            // launched, and the join keeps the leader branch parked until that
                            // coroutine ends or is cancelled.
                            heartBeatJob.value?.cancel()
                            heartBeatJob.value = null
                            heartBeatJob.update {
                                nodeCoroutineScope.launch {
                                    heartbeatCoroutine()
                                }
                            }
                            heartBeatJob.value?.join()
                        }
                    }
                }
            }
        }
        // The returned job is the role loop, which runs until stop cancels it.
        return nodeJob.value!!
    }

    /**
     * The final snapshot is taken under both the receive and append locks, so no message or append
     * is mid-flight. It is taken before the started check, so stopping a node that never started
     * still writes a snapshot before throwing.
     */
    public override suspend fun stop() {
        logger.info("Stopping node")
        receiverMutex.withLock {
            appendMutex.withLock {
                createAndStoreSnapshot()
            }
        }

        nodeJob.update {
            if (it == null) {
                throw RuntimeException("Node was not started")
            }
            it.cancel("Stopping node")
            null
        }
        appendJob.update {
            it?.cancel("Stopping node")
            null
        }
        candidateJob.update {
            it?.cancel("Stopping node")
            null
        }
        heartBeatJob.update {
            it?.cancel("Stopping node")
            null
        }
        logger.info("Node stopped")
    }



    /**
     * Running means only that the role loop job is set, and stop clears it.
     */
    override fun nodeStatus(): NodeStatus {
        if (nodeJob.value != null) {
            return NodeStatus.RUNNING
        }
        return NodeStatus.STOPPED
    }

    /**
     * Only the leader writes the log. A follower forwards the entry and reports the leader's
     * answer, and a candidate refuses because no leader is known.
     */
    override suspend fun appendToConsensusLog(update: LogEntryType?) : AppendToConsensusLogResult {
        logger.debug("Append request")
        when (currentState.role) {
            KRaftRole.FOLLOWER -> {
                logger.debug("${tabLogUsingId()}Forwarding message to leader $update")
                return forwardMutex.withLock {
                    // With no known leader, the follower fails at once instead of waiting.
                    val currentLeader = currentState.currentLeaderId
                        ?: return@withLock AppendToConsensusLogResult(false, AppendFailedError.GeneralError("Unknown leader"))

                    val response = sender.send(
                        from = nodeId,
                        to = currentLeader,
                        message = KRaftMessage.ForwardedAppendRequest(consensusName, update)
                    )
                    // Any other response, such as a delivery failure, becomes a failure carrying
                    // that response's text.
                    if (response is KRaftMessageResponse.ForwardedAppendResponse) {
                        if (response.success) {
                            AppendToConsensusLogResult(true)
                        } else {
                            return@withLock AppendToConsensusLogResult(
                                false,
                                AppendFailedError.GeneralError(
                                    "Message was forwarded to leader, but failed"
                                )
                            )
                        }
                    } else {
                        return@withLock AppendToConsensusLogResult(
                            false,
                            AppendFailedError.GeneralError(
                                "Message was forwarded to leader, but failed with $response"
                            )
                        )
                    }
                }
            }
            KRaftRole.CANDIDATE -> {
                return AppendToConsensusLogResult(
                    success = false,
                    error = AppendFailedError.GeneralError("Unknown leader")
                )
            }
            KRaftRole.LEADER -> {
                // Locked by hand rather than with withLock, so every return and throw before the
                // try below must unlock it first; after that the finally releases it.
                appendMutex.lock()
                // The role is checked again after the lock, since leadership may have changed
                // while this call waited behind a previous append.
                if (currentState.role != KRaftRole.LEADER) {
                    appendMutex.unlock()
                    return AppendToConsensusLogResult(
                        false,
                        AppendFailedError.GeneralError("Lost leadership")
                    )
                }
                // An empty membership would give a majority of 1, which the leader's own count
                // meets with no one to replicate to.
                if (currentState.currentMembership.isEmpty()) {
                    appendMutex.unlock()
                    throw RuntimeException("Membership cannot be empty")
                }

                //Leader can never be outside membership, so no need to check
                try {
                logger.debug("${tabLogUsingId()}Appending $update!")
                // One state snapshot supplies membership, majority and the replication call, so
                // these agree even if the state changes meanwhile.
                val currentStateVal = currentState
                // The new entry goes right after lastIndexOrZero, for example 8 after 7, or 1 when
                // it is zero.
                val newEntryLogIndex = logAndSnapshot.lastIndexOrZero + 1u

                logAndSnapshot.exclusive { appendResult(currentStateVal, newEntryLogIndex, update) }

                //Pattern to behave as normal(blocking) function, even though all is suspend and messages are non-blocking
                val replicationCount: AtomicRef<ULong> = atomic(1u)
                // Integer division gives a strict majority: 5 members need 3, 4 members also need
                // 3, and a single member needs 1.
                val majorityCount = currentStateVal.currentMembership.size / 2 + 1
                // Created locked, so the lock call below suspends until the replication coroutine,
                // the only other holder of this mutex, unlocks it.
                val replicationAttemptMutex = Mutex(true)
                val safelyReplicatedFlag: AtomicBoolean = atomic(false)
                val failedReplication: AtomicBoolean = atomic(false)
                val replicationStartedAt = clock.now()
                val commitIndex = currentState.commitIndex
                val currentTerm = currentState.currentTerm
                val appendId = Random.nextUInt()
                val sendRequestJob = nodeCoroutineScope.launch {
                    sendRequestJob(
                        appendId = appendId,
                        currentStateVal = currentStateVal,
                        currentTerm = currentTerm,
                        commitIndex = commitIndex,
                        replicationCount = replicationCount,
                        newEntryLogIndex = newEntryLogIndex,
                        majorityCount = majorityCount,
                        replicationAttemptMutex = replicationAttemptMutex,
                        safelyReplicatedFlag = safelyReplicatedFlag,
                        replicationStartedAt = replicationStartedAt,
                        failedReplication = failedReplication
                    )
                }
                appendJob.value = sendRequestJob

                //Here we wait until we replicate at least to the majority, or don't replicate to the majority
                replicationAttemptMutex.lock()

                // The flags are read only after the wait ends, so whatever the replication
                // coroutine set before releasing the mutex is visible here.
                val appendResult = if (failedReplication.value) {
                    logger.debug("${tabLogUsingId()}FAILED replication for T:" +
                            "${currentState.currentTerm}  I:${newEntryLogIndex}")
                    AppendToConsensusLogResult(
                        success = false,
                        error = AppendFailedError.CouldntReplicateToMajority(
                            replicationCount = replicationCount.value
                        )
                    )
                } else {
                    logger.debug("${tabLogUsingId()}Completed replication for T:" +
                            "${currentState.currentTerm}  I:${newEntryLogIndex}")
                    // Only a replicated entry gets this second log step; a failed one is left as
                    // appendResult wrote it.
                    logAndSnapshot.exclusive { appendResultAppend() }
                    logger.debug("${tabLogUsingId()}Completed processing for T:" +
                            "${currentState.currentTerm}  I:${newEntryLogIndex}")
                    AppendToConsensusLogResult(true)
                }
                //Additional check if a snapshot is necessary
                if (logAndSnapshot.countOfNonSnapshottedElements < entriesBeforeSnapshot) {
                    return appendResult
                }
                // tryLock fails when a receive holds the lock, as during a forwarded append. The
                // snapshot then runs under that receive's lock, and only a lock taken here is
                // released.
                val receiveMutexWasNotLocked = receiverMutex.tryLock()
                try {
                    createAndStoreSnapshot()
                } finally {
                    if (receiveMutexWasNotLocked) {
                        receiverMutex.unlock()
                    }
                }
                return appendResult
                } finally {
                    appendMutex.unlock()
                }
            }
        }
    }

    /**
     * Because the receive lock is only tried, taking append first here cannot deadlock against
     * stop or the membership methods, which wait for receive and then append.
     */
    override suspend fun persistSnapshotAndStateToStorage() {
        // The append lock is always waited for, so the snapshot never runs under an append. The
        // receive lock is then only tried, as on the append path, and released only if this call
        // took it, so a lock held by an ongoing receive stays with its owner.
        appendMutex.withLock {
            val receiveMutexWasNotLocked = receiverMutex.tryLock()
            try {
                createAndStoreSnapshot()
            } finally {
                if (receiveMutexWasNotLocked) {
                    receiverMutex.unlock()
                }
            }
        }
    }

    /**
     * Holding the receive, append and state-machine locks together means no message, append or
     * pending query run overlaps the membership change.
     */
    override suspend fun addServerToConsensus(newServer: KRaftNodeId) {
        //Acquire mutex out of order to act as a blocking bridge
        receiverMutex.withLock {
            appendMutex.withLock {
                stateMachineUpdateMutex.withLock {
                    updateNodeState { addServerUpdate(newServer) }
                }
            }
        }
    }

    /**
     * Uses the same lock order as adding, so the two cannot deadlock against each other.
     */
    override suspend fun removeServerFromConsensus(serverToRemove: KRaftNodeId) {
        //Acquire mutex out of order to act as a blocking bridge
        receiverMutex.withLock {
            appendMutex.withLock {
                stateMachineUpdateMutex.withLock {
                    updateNodeState { removeServerUpdate(serverToRemove) }
                }
            }
        }
    }


    /**
     * Every node starts as a follower in term 0 with nothing committed or applied. nextIndex and
     * matchIndex get a 0 for each other member, so on node A of {A, B, C} both maps hold B and C.
     */
    internal val currentStateAtomic = atomic (
        NodeState(
            currentMembership = initialMembership,
            targetMembership = initialMembership,
            role = KRaftRole.FOLLOWER,
            currentLeaderId = null,
            currentTerm = 0u,
            votedFor = null,
            commitIndex = 0u,
            lastAppliedIndex = 0u,
            lastHeartBeatInstant = clock.now(),
            electionTimeoutDuration = randomElectionDuration(),
            nextIndex = initialMembership.filterNot { it == nodeId }.associateWith { 0uL }.toMutableMap(),
            matchIndex = initialMembership.filterNot { it == nodeId }.associateWith { 0uL }.toMutableMap()
        )
    )

    /**
     * The setter is private and always throws, so every change must go through currentStateAtomic,
     * and each read returns one whole NodeState.
     */
    internal var currentState : NodeState
        get() {
            return currentStateAtomic.value
        }
        private set(value){
            throw RuntimeException("Set dissalowed, use update {} on atomic")
        }


    /**
     * Ids only increase, so each registered query gets its own key.
     */
    val nextQueryId = atomic(0UL)
    val pendingQueries: MutableMap<ULong, Pair<suspend (StateMachineType) -> Any?, CompletableDeferred<Any?>>> = mutableMapOf()

    /**
     * Holds stateMachineUpdateMutex for the whole run, so membership changes wait for running
     * queries. Only the copied queries are run and later removed, so queries registered meanwhile
     * stay for the next call.
     */
    suspend fun executePendingQueries() {
        stateMachineUpdateMutex.lock()

        queryMutex.lock()
        val currentQueries = pendingQueries.toMap()
        queryMutex.unlock()
        //Concurrently execute all current queries
        val queryJobs = currentQueries.entries.map {
            nodeCoroutineScope.launch {
                val (query, deferred) = it.value
                try {
                    // Exceptions from a query go to its own deferred, so one failing query neither
                    // stops the others nor breaks joinAll.
                    deferred.complete(query(stateMachine))
                } catch (e: Throwable) {
                    deferred.completeExceptionally(e)
                }
            }
        }
        //Wait until all are executed
        queryJobs.joinAll()
        //Remove them from pending queries
        queryMutex.withLock {
            currentQueries.entries.forEach {
                pendingQueries.remove(it.key)
            }
        }

        stateMachineUpdateMutex.unlock()
    }

    /**
     * The returned deferred completes only when executePendingQueries next runs, and a candidate
     * gets it already failed.
     */
    override suspend fun <ReturnType> queryStateMachineIfSafe(safeToQueryBlock: suspend (StateMachineType) -> ReturnType): Deferred<ReturnType> {
        val completable = CompletableDeferred<Any?>()
        when (currentState.role) {
            KRaftRole.FOLLOWER, KRaftRole.LEADER -> {
                queryMutex.lock()
                val id = nextQueryId.getAndUpdate { it + 1u }
                pendingQueries[id] = Pair(safeToQueryBlock, completable)
                queryMutex.unlock()
            }
            KRaftRole.CANDIDATE -> {
                completable.completeExceptionally(RuntimeException("Node is candidate"))
            }
        }


        // This cast is unchecked, but the value stored is whatever safeToQueryBlock returned, so
        // it is of ReturnType.
        return completable as CompletableDeferred<ReturnType>
    }

    companion object {
        /**
         * Election timeout bounds in milliseconds; the 100 ms heartbeat interval sits below the
         * 200 ms minimum.
         */
        const val TIMEOUT_MIN_MILLISECONDS = 200
        const val TIMEOUT_MAX_MILLISECONDS = 1000
        val LEADER_HEARTBEAT_INTERVAL = 100.milliseconds
        val APPEND_REPLICATION_TIMEOUT = 2000.milliseconds
        val APPEND_RETRY_DELAY = 50.milliseconds

        /**
         * One logger is shared by every node instance, so the level set in init applies to all of
         * them.
         */
        val logger: Logger = LoggerFactory.createLogger("KRaftNode")

        var debugMessages = false
            private set

        init {
            logger.setLogLevel(LogLevel.INFO)
        }
    }

    /**
     * Immutable record of everything the node tracks, replaced whole through currentStateAtomic
     * and serializable.
     */
    @Serializable
    public data class NodeState(
        val currentMembership: Set<KRaftNodeId>,
        val targetMembership: Set<KRaftNodeId>,
        val role: KRaftRole,
        val currentLeaderId: KRaftNodeId?,
        val currentTerm: ULong,
        val votedFor: KRaftNodeId?,
        val commitIndex: ULong,
        val lastAppliedIndex: ULong,
        val lastHeartBeatInstant: Instant,
        val electionTimeoutDuration: Duration,
        //This is the index of next entry we wish to receive for follower on index
        val nextIndex: Map<KRaftNodeId, ULong>,
        val matchIndex: Map<KRaftNodeId, ULong>,
    ) {
        /**
         * Short labels keep log lines compact: R role, CL leader or NA, CT term, V vote, CI commit
         * index, LAI last applied, LHBI last heartbeat, ETD election timeout, and NI and MI the
         * per-member indexes.
         */
        override fun toString(): String {
            return buildString {
                append("R:")
                append(role)
                append(" ")
                append("CL:")
                append(currentLeaderId?.id?:"NA")
                append(" ")
                append("CT:")
                append(currentTerm)
                append(" ")
                append("V:")
                append(votedFor)
                append(" \n")
                append("CI:")
                append(commitIndex)
                append(" ")
                append("LAI:")
                append(lastAppliedIndex)
                append(" \n")
                append("LHBI: ")
                append(lastHeartBeatInstant)
                append(" \n")
                append("ETD: ")
                append(electionTimeoutDuration)
                append(" \n")
                append("NI ")
                append("[")
                // Each map is rendered as a list of "N: id I: index" strings.
                nextIndex.map {
                    "N: ${it.key.id} I: ${it.value}"
                }.let { append(it) }
                append("]")
                append(" \n")
                append(" MI ")
                append("[")
                matchIndex.map {
                    "N: ${it.key.id} I: ${it.value}"
                }.let { append(it) }
            }
        }
    }
}
