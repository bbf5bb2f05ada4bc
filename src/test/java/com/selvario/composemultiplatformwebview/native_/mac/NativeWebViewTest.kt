package com.selvario.composemultiplatformwebview.native_.mac

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NativeWebViewTest {
    @Test
    fun attachesToTheWindowItFindsAndReportsTheInitialUrl() {
        val reported = CopyOnWriteArrayList<String>()
        val created = CountDownLatch(1)
        val disposed = CountDownLatch(1)
        lateinit var state: NativeWebViewState
        val close = showWindow {
            state = rememberNativeWebViewState("https://example.com/find?q=a b")
            NativeWebView(
                state = state,
                onUrlChanged = { reported += it },
                onCreated = { created.countDown() },
                onDisposed = { disposed.countDown() }
            )
        }
        assertTrue(created.await(10, SECONDS))
        assertTrue(state.isAttached)
        awaitTrue("url committed") { state.currentUrl != null }
        assertEquals(listOf("https://example.com/find?q=a+b"), reported)

        close()
        assertTrue(disposed.await(10, SECONDS))
        assertFalse(state.isAttached)
    }
}
