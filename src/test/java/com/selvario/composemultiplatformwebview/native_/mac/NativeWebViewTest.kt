/*
 * Exercises NativeWebView in two ways: through the shared placement check while collecting
 * reported URLs, and in a new window opened after an earlier window was fully closed.
 */
package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.ui.awt.ComposeWindow
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NativeWebViewTest {
    @Test
    fun attachesToItsWindowReportsTheInitialUrlAndTakesANewState() {
        val reported = CopyOnWriteArrayList<String>()
        // reported is read only after checkPlacement has closed the window and awaited both
        // disposals.
        checkPlacement { state, onCreated, onDisposed ->
            NativeWebView(state = state, onUrlChanged = { reported += it }, onCreated = onCreated, onDisposed = onDisposed)
        }
        // The new state loads the same URL, so it is reported once.
        assertEquals(listOf("https://example.com/placed?q=1+2"), reported)
    }

    @Test
    fun attachesToItsOwnWindowAfterAnotherWindowClosed() {
        lateinit var first: ComposeWindow
        val shown = CountDownLatch(1)
        val closeFirst = showWindow { first = window; shown.countDown() }
        assertTrue(shown.await(10, SECONDS))
        closeFirst()
        // isDisplayable turns false once the window's native resources are released, so the second
        // window starts with no earlier window alive.
        awaitTrue("first window closed") { !first.isDisplayable }

        val created = CountDownLatch(1)
        val close = showWindow {
            // Only creation is awaited. The view must still be created in the second window even
            // though the first window is gone.
            NativeWebView(rememberNativeWebViewState("https://example.com/"), onCreated = { created.countDown() })
        }
        assertTrue(created.await(10, SECONDS))
        close()
    }
}
