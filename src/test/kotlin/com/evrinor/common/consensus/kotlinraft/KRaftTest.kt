/*
 * Tests the consensus code in two ways. A full three-node ExampleCluster must elect a leader and
 * replicate one entry. A single KRaftNodeImpl is fed hand-built vote and append messages, and the
 * tests check its responses. withSingleNode gives each message test a fresh node that is
 * registered with an InMemoryCommunicator and started before the test block runs. A finally block
 * then stops the node and closes the communicator, even when an assertion fails. The last test
 * sends no messages: it sets role, term and matchIndex through updateNodeState, then calls
 * updateCommittedIndex inside logAndSnapshot.exclusive.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.example.ExampleCluster
import com.evrinor.common.consensus.kotlinraft.example.ExampleEntry
import com.evrinor.common.consensus.kotlinraft.example.ExampleSnapshot
import com.evrinor.common.consensus.kotlinraft.example.ExampleStateMachine
import com.evrinor.common.consensus.kotlinraft.example.InMemoryCommunicator
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout

/**
 * The cap applies to each test; the cluster test's three 20-second waits add up to at most 60
 * seconds, which stays under it.
 */
@Timeout(90)
class KRaftTest {

    @Test
    fun threeNodesElectALeaderAndReplicateAnEntryToEveryStateMachine() = runBlocking {
        val cluster = ExampleCluster(3)
        cluster.start()
        try {
            // Each step waits on the one before: the append is tried only once a leader is known,
            // and application is checked only after the append is reported committed.
            assertNotNull(cluster.awaitLeader(20.seconds), "no leader elected")
            assertTrue(cluster.append("entry", 20.seconds), "append not committed")
            assertTrue(cluster.awaitApplied(listOf("entry"), 20.seconds), "entry not applied on every node")
            // Every node applied the same entries in the same order.
            assertEquals(1, cluster.stateMachines.values.map { it.applied.toList() }.distinct().size)
        } finally {
            // Runs in finally so a failed assertion still stops the cluster.
            cluster.stop()
        }
    }

    /** One running node of a consensus of three; the other two exist only as senders of the test's messages. */
    private fun <T> withSingleNode(block: suspend (KRaftNodeImpl<ExampleEntry, ExampleSnapshot, ExampleStateMachine>) -> T): T = runBlocking {
        // Only node 1 is built and started; ids 2 and 3 appear only as message senders and as keys
        // of matchIndex in the commit test.
        val ids = (1u..3u).map { KRaftNodeId(it) }.toSet()
        val communicator = InMemoryCommunicator()
        val node = KRaftNodeImpl(
            nodeId = KRaftNodeId(1u),
            initialMembership = ids,
            stateMachine = ExampleStateMachine(),
            sender = communicator,
            kRaftStableStorage = FakeStableStorage<ExampleEntry, ExampleSnapshot>(),
        )
        // Ids 2 and 3 are never put in communicator.nodes, so node 1 is the only node it holds.
        communicator.nodes[node.nodeId] = node
        node.start()
        try {
            block(node)
        } finally {
            // The node is stopped before the communicator it was given as sender is closed.
            node.stop()
            communicator.close()
        }
    }

    @Test
    fun aVoteRequestOfAnOlderTermIsRefused() = withSingleNode { node ->
        val granted = node.receiveMessage(KRaftNodeId(2u), KRaftMessage.VoteRequest("Default", 5u, KRaftNodeId(2u), 0u, 0u))
        // The first request, of term 5, is granted; the second, of term 4 from node 3, arrives
        // after it and is refused with TermTooOld rather than a plain refusal.
        assertTrue((granted as KRaftMessageResponse.VoteResponse).granted)

        val stale = node.receiveMessage(KRaftNodeId(3u), KRaftMessage.VoteRequest("Default", 4u, KRaftNodeId(3u), 0u, 0u))
        stale as KRaftMessageResponse.VoteResponse
        assertFalse(stale.granted)
        assertTrue(stale.error is VoteRequestError.TermTooOld)
    }

    @Test
    fun aConflictingEntryMakesTheFollowerAskForTheLogBeforeThatTerm() = withSingleNode { node ->
        val entries = listOf(1uL to 1uL, 2uL to 1uL, 3uL to 4uL, 4uL to 4uL).map { (index, term) -> LogEntry(term, index, ExampleEntry("$index")) }
        // Starting after index 0 in term 0, the four entries (terms 1, 1, 4, 4 at indices 1 to 4)
        // fill an empty log, so nothing can conflict and the append succeeds.
        val accepted = node.receiveMessage(KRaftNodeId(2u), KRaftMessage.AppendEntries("Default", 4u, KRaftNodeId(2u), 0u, 0u, entries, 0u))
        assertTrue((accepted as KRaftMessageResponse.AppendEntriesResponse).success)

        // A leader of term 5 holds index 4 in term 5: our entries of term 4 start at index 3, so we hold the log up to 2.
        val conflict = node.receiveMessage(KRaftNodeId(3u), KRaftMessage.AppendEntries("Default", 5u, KRaftNodeId(3u), 4u, 5u, emptyList<LogEntry<ExampleEntry>>(), 0u))
        conflict as KRaftMessageResponse.AppendEntriesResponse
        assertFalse(conflict.success)
        // The follower backs up over the whole of term 4 in one reply, from 4 to 2, instead of one
        // index per refusal.
        assertEquals(AppendEntriesError.MissingEntries(2u), conflict.error)
    }

    @Test
    fun aDelayedAppendOfEntriesAlreadyHeldDoesNotShortenTheLog() = withSingleNode { node ->
        val entries = (1uL..4uL).map { LogEntry(1uL, it, ExampleEntry("$it")) }
        val accepted = node.receiveMessage(KRaftNodeId(2u), KRaftMessage.AppendEntries("Default", 1u, KRaftNodeId(2u), 0u, 0u, entries, 0u))
        assertTrue((accepted as KRaftMessageResponse.AppendEntriesResponse).success)

        // Entry 2 is resent after index 1 of term 1 and matches what the log already holds; the
        // next check shows that entries 3 and 4 are kept rather than cut off after it.
        val repeated = node.receiveMessage(KRaftNodeId(2u), KRaftMessage.AppendEntries("Default", 1u, KRaftNodeId(2u), 1u, 1u, listOf(entries[1]), 0u))
        assertTrue((repeated as KRaftMessageResponse.AppendEntriesResponse).success)
        assertEquals(4uL, node.logAndSnapshot.lastIndexOrZero)
    }

    @Test
    fun aLeaderCommitsAnEarlierTermsEntryOnlyWithAnEntryOfItsOwnTerm() = withSingleNode { node ->
        val entries = (1uL..2uL).map { LogEntry(1uL, it, ExampleEntry("$it")) }
        val accepted = node.receiveMessage(KRaftNodeId(2u), KRaftMessage.AppendEntries("Default", 1u, KRaftNodeId(2u), 0u, 0u, entries, 0u))
        assertTrue((accepted as KRaftMessageResponse.AppendEntriesResponse).success)
        // Leader of term 2, with node 2 holding both entries of term 1
        node.updateNodeState { it.copy(role = KRaftRole.LEADER, currentTerm = 2u, matchIndex = mapOf(KRaftNodeId(2u) to 2uL, KRaftNodeId(3u) to 0uL)) }
        // Index 2 is held by node 1 and by node 2, two of three, yet commitIndex stays 0 because
        // the entry at 2 is of term 1, not the current term 2.
        node.logAndSnapshot.exclusive { node.updateCommittedIndex() }
        assertEquals(0uL, node.currentState.commitIndex)

        // The same guard is taken for changing the log as for updating the commit index.
        node.logAndSnapshot.exclusive { it.addToLog(listOf(LogEntry(2uL, 3uL, ExampleEntry("3")))) }
        node.updateNodeState { it.copy(matchIndex = mapOf(KRaftNodeId(2u) to 3uL, KRaftNodeId(3u) to 0uL)) }
        node.logAndSnapshot.exclusive { node.updateCommittedIndex() }
        // Index 3 is now held by two of three and is of term 2; committing it also covers indices
        // 1 and 2, so commitIndex jumps from 0 to 3.
        assertEquals(3uL, node.currentState.commitIndex)
    }
}
