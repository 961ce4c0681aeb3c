/*
 * Gives the debug button an action that, once set from the DI container, verifies the identity
 * server in the background and logs the result. It also defines a horizontally draggable lazy row
 * of test text. Until setDebugAction runs, pressing the button does nothing, because debugAction
 * starts empty.
 */
package com.evrinor.memento.client.compose.screens

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.usecase.identity.ServerIdentityUseCase
import com.evrinor.utils.logging.LoggerFactory

import kotlin.random.Random

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.kodein.di.DI
import org.kodein.di.instance

/**
 * Starts as a no-op lambda and is replaced by setDebugAction.
 */
var debugAction = {}

fun setDebugAction(di: DI) {
    val logger = LoggerFactory.createLogger("Debug action setter")
    // Delegated properties, so the container lookup happens when the lambda first reads them, not
    // when setDebugAction runs.
    val getServerIdentityUseCase: ServerIdentityUseCase.ClientGetServerIdentityChainUseCase
        by di.instance<ServerIdentityUseCase.ClientGetServerIdentityChainUseCase>()
    val serverManagement: KnownServerManagement by di.instance<KnownServerManagement>()
    debugAction = {
        GlobalScope.launch {
            // Runs in GlobalScope, so the request outlives the composable whose button started it.
            val identityServer = serverManagement.getIdentityServer()
            // The first component of what getIdentityServer returns is passed as the server URL to
            // challengeAndVerify.
            val serverUrl = identityServer.first
            val identityWithVerification = getServerIdentityUseCase.challengeAndVerify(serverUrl)
            logger.debug(identityWithVerification.toString())
        }
    }
}

@Composable
fun debugButton() {
    Button(
        onClick = { debugAction() },
    ) {
        Text("Debug")
    }
}


@Composable
fun DebugScrollableState() {
    val scrollState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val state = rememberDraggableState {
        scope.launch {
            // The delta is negated, so a rightward drag of +20 scrolls by -20 and the content
            // follows the finger.
            scrollState.scrollBy(-it)
        }
    }
    LazyRow(
        Modifier
            .draggable(
                orientation = Orientation.Horizontal,
                state = state
            ),
        scrollState
    ) {
        // Each item composes its text with a fresh Random.nextInt, so the number changes whenever
        // that item is composed again.
        items(100) {
            Text(
                modifier = Modifier
                    .padding(16.dp),
                text = "I am Text $it number ${Random.nextInt()}"
            )
        }
    }
}
