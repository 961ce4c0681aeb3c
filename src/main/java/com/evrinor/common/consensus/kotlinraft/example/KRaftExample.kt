/*
 * Wires three KRaftNodeImpl nodes together in one process and runs them through a full cycle. The
 * nodes start, a leader is awaited, three texts are appended through whichever node leads, every
 * state machine is awaited until it holds them, and the nodes stop. Messages are delivered by a
 * map lookup plus one coroutine per delivery. Storage is FakeStableStorage, so nothing outlives
 * the process. main turns the outcome into the exit code: 0 when every node applied every text,
 * and 1 on any failure or when the run passes 60 seconds.
 */
package com.evrinor.common.consensus.kotlinraft.example

import com.evrinor.common.consensus.kotlinraft.FakeStableStorage
import com.evrinor.common.consensus.kotlinraft.KRaftCommunicator
import com.evrinor.common.consensus.kotlinraft.KRaftLogEntry
import com.evrinor.common.consensus.kotlinraft.KRaftMessage
import com.evrinor.common.consensus.kotlinraft.KRaftMessageResponse
import com.evrinor.common.consensus.kotlinraft.KRaftNode
import com.evrinor.common.consensus.kotlinraft.KRaftNodeId
import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl
import com.evrinor.common.consensus.kotlinraft.KRaftRole
import com.evrinor.common.consensus.kotlinraft.KRaftStateMachine
import com.evrinor.common.consensus.kotlinraft.KRaftStateMachineSnapshot
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/*
 * Example of the KRaft library: three nodes in one process elect a leader and replicate a few
 * entries to every node's state machine. Run it with the main class
 * com.evrinor.common.consensus.kotlinraft.example.KRaftExampleKt.
 */

/** A log entry of the example: one line of text. */
data class ExampleEntry(val text: String) : KRaftLogEntry

/**
 * The snapshot is the list of applied texts in order; loadFromSnapshot replaces the machine's list
 * with it.
 */
data class ExampleSnapshot(val texts: List<String>) : KRaftStateMachineSnapshot

/** A trivial state machine: it keeps the applied texts in order. */
class ExampleStateMachine : KRaftStateMachine<ExampleEntry, ExampleSnapshot> {
    /**
     * Read by awaitApplied and the final printout while nodes may still add to it;
     * CopyOnWriteArrayList makes each iteration work on a fixed copy.
     */
    val applied: MutableList<String> = CopyOnWriteArrayList()

    /**
     * Appends in the order entries are applied, with no check for repeated texts.
     */
    override fun processUpdate(update: ExampleEntry) {
        applied.add(update.text)
    }

    /**
     * toList copies, so the snapshot does not change as more entries are applied.
     */
    override fun saveToSnapshot(): ExampleSnapshot = ExampleSnapshot(applied.toList())

    /**
     * Replaces the whole state; between clear and addAll a reader sees an empty list.
     */
    override fun loadFromSnapshot(snapshot: ExampleSnapshot) {
        applied.clear()
        applied.addAll(snapshot.texts)
    }
}

/**
 * Delivers messages between the nodes of one process by calling the receiver. Each delivery runs
 * in its own coroutine and the sender waits for it at most deliveryTimeout, as over a network, so
 * two nodes waiting on each other's answers get CouldntDeliverMessage instead of blocking forever.
 */
class InMemoryCommunicator(private val deliveryTimeout: Duration = 1.seconds) : KRaftCommunicator {
    /**
     * Filled by ExampleCluster after the nodes are built, because each node needs this
     * communicator when it is created.
     */
    val nodes = ConcurrentHashMap<KRaftNodeId, KRaftNode<*, *, *>>()
    /**
     * SupervisorJob keeps one failed delivery from cancelling the others; Dispatchers.Default runs
     * deliveries away from the sender's coroutine.
     */
    private val deliveryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override suspend fun send(from: KRaftNodeId, to: KRaftNodeId, message: KRaftMessage): KRaftMessageResponse {
        // An unknown receiver answers CouldntDeliverMessage instead of throwing.
        val target = nodes[to] ?: return KRaftMessageResponse.CouldntDeliverMessage("Unknown node ${to.id}")
        // The delivery belongs to deliveryScope, not to the sender. When the sender times out, the
        // delivery keeps running and its answer is dropped.
        val delivery = deliveryScope.async { target.receiveMessage(from, message) }
        return try {
            // A timeout gives null, which becomes a CouldntDeliverMessage naming the node and the
            // wait.
            withTimeoutOrNull(deliveryTimeout) { delivery.await() }
                ?: KRaftMessageResponse.CouldntDeliverMessage("No answer from ${to.id} in $deliveryTimeout")
        } catch (e: CancellationException) {
            // Cancellation of the sender itself is rethrown, so it is not reported as a failed
            // delivery.
            throw e
        } catch (e: Exception) {
            // Any exception from receiveMessage, surfaced by await, becomes CouldntDeliverMessage
            // carrying the exception text.
            KRaftMessageResponse.CouldntDeliverMessage("${to.id} failed: $e")
        }
    }

    /**
     * Cancels every delivery still in flight.
     */
    fun close() = deliveryScope.cancel()
}

/** Nodes 1..size, each with its own state machine and in-memory storage, joined by one communicator. */
class ExampleCluster(size: Int = 3) {
    val communicator = InMemoryCommunicator()
    /**
     * Ids run from 1 to size, so size 3 gives nodes 1, 2 and 3.
     */
    val ids = (1..size).map { KRaftNodeId(it.toUInt()) }
    val stateMachines = ids.associateWith { ExampleStateMachine() }
    /**
     * Every node starts with the full id set as membership, its own empty FakeStableStorage and
     * the shared communicator.
     */
    val nodes = ids.associateWith { id ->
        KRaftNodeImpl(
            nodeId = id,
            initialMembership = ids.toSet(),
            stateMachine = stateMachines.getValue(id),
            sender = communicator,
            kRaftStableStorage = FakeStableStorage<ExampleEntry, ExampleSnapshot>(),
            consensusName = "example",
        )
    }

    /**
     * Registration happens after all nodes exist and before start, so a started node never sends
     * to an unregistered id.
     */
    init {
        communicator.nodes.putAll(nodes)
    }

    /**
     * Starts the nodes one after another, in id order.
     */
    suspend fun start() = nodes.values.forEach { it.start() }

    /** The leader of the highest term, if any node is leader now. */
    fun leaderOrNull(): KRaftNodeImpl<ExampleEntry, ExampleSnapshot, ExampleStateMachine>? =
        nodes.values.filter { it.currentState.role == KRaftRole.LEADER }.maxByOrNull { it.currentState.currentTerm }

    /**
     * Polls every 20 ms and returns null once timeout has passed without a leader.
     */
    suspend fun awaitLeader(timeout: Duration): KRaftNodeImpl<ExampleEntry, ExampleSnapshot, ExampleStateMachine>? {
        // A monotonic mark, so wall-clock changes do not move the deadline.
        val deadline = TimeSource.Monotonic.markNow() + timeout
        while (deadline.hasNotPassedNow()) {
            leaderOrNull()?.let { return it }
            delay(20)
        }
        return null
    }

    /**
     * Appends through the current leader, trying again (a new leader may be being elected) until it
     * succeeds or timeout has passed. An append is never cancelled half way.
     */
    suspend fun append(text: String, timeout: Duration): Boolean {
        val deadline = TimeSource.Monotonic.markNow() + timeout
        while (deadline.hasNotPassedNow()) {
            // The leader is looked up again on each try. A null leader or an unsuccessful append
            // waits 50 ms and retries.
            if (leaderOrNull()?.appendToConsensusLog(ExampleEntry(text))?.success == true) return true
            delay(50)
        }
        return false
    }

    /** Waits until every state machine has applied all of texts. */
    suspend fun awaitApplied(texts: List<String>, timeout: Duration): Boolean {
        val deadline = TimeSource.Monotonic.markNow() + timeout
        while (deadline.hasNotPassedNow()) {
            // containsAll checks only that each text is present somewhere, ignoring order and
            // repeats.
            if (stateMachines.values.all { it.applied.containsAll(texts) }) return true
            delay(20)
        }
        return false
    }

    suspend fun stop() {
        // The nodes stop before the communicator's scope is cancelled.
        nodes.values.forEach { it.stop() }
        communicator.close()
    }
}

/**
 * Returns true only when every state machine applied every text within the limits.
 */
suspend fun runKRaftExample(): Boolean {
    val cluster = ExampleCluster(3)
    cluster.start()
    println("[example] started nodes ${cluster.ids.map { it.id }}")
    val leader = cluster.awaitLeader(10.seconds)
    // Stops the nodes before returning false, so their coroutines do not keep running.
    if (leader == null) {
        println("[example] no leader was elected")
        cluster.stop()
        return false
    }
    println("[example] node ${leader.nodeId.id} was elected leader in term ${leader.currentState.currentTerm}")
    val texts = listOf("first", "second", "third")
    // Appends run one at a time, each waiting up to its own 10 s. A failed append is printed, but
    // the run goes on.
    texts.forEach { println("[example] append '$it': ${if (cluster.append(it, 10.seconds)) "committed" else "failed"}") }
    val applied = cluster.awaitApplied(texts, 10.seconds)
    cluster.stateMachines.forEach { (id, stateMachine) -> println("[example] node ${id.id} applied ${stateMachine.applied}") }
    cluster.stop()
    println("[example] ${if (applied) "every node applied every entry" else "not every node applied every entry"}; nodes stopped")
    // The result rests on awaitApplied alone, not on the append outcomes printed above.
    return applied
}

fun main() {
    // The 60 s limit cancels the whole run and gives null, which counts as failure.
    val succeeded = runBlocking { withTimeoutOrNull(60.seconds) { runKRaftExample() } } ?: false
    exitProcess(if (succeeded) 0 else 1)
}
