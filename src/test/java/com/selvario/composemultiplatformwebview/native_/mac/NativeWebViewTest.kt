package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.awt.ComposeWindow
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NativeWebViewTest {
    @Test
    fun attachesToItsWindowReportsTheInitialUrlAndTakesANewState() {
        val reported = CopyOnWriteArrayList<String>()
        val created = CountDownLatch(2)
        val disposed = CountDownLatch(2)
        val javaScript = mutableStateOf(true)
        lateinit var state: NativeWebViewState
        val close = showWindow {
            state = rememberNativeWebViewState("https://example.com/find?q=a b", javaScriptEnabled = javaScript.value)
            NativeWebView(
                state = state,
                onUrlChanged = { reported += it },
                onCreated = { created.countDown() },
                onDisposed = { disposed.countDown() }
            )
        }
        awaitTrue("created") { created.count == 1L }
        assertTrue(state.isAttached)
        awaitTrue("url committed") { state.currentUrl != null }
        assertEquals(listOf("https://example.com/find?q=a+b"), reported)

        // A changed setting builds a new state, whose view takes the old one's place.
        val first = state
        javaScript.value = false
        assertTrue(created.await(10, SECONDS))
        assertNotSame(first, state)
        assertTrue(state.isAttached)
        assertFalse(first.isAttached)

        close()
        assertTrue(disposed.await(10, SECONDS))
        assertFalse(state.isAttached)
    }

    @Test
    fun attachesToItsOwnWindowAfterAnotherWindowClosed() {
        lateinit var first: ComposeWindow
        val shown = CountDownLatch(1)
        val closeFirst = showWindow { first = window; shown.countDown() }
        assertTrue(shown.await(10, SECONDS))
        closeFirst()
        awaitTrue("first window closed") { !first.isDisplayable }

        val created = CountDownLatch(1)
        val close = showWindow {
            NativeWebView(rememberNativeWebViewState("https://example.com/"), onCreated = { created.countDown() })
        }
        assertTrue(created.await(10, SECONDS))
        close()
    }
}
