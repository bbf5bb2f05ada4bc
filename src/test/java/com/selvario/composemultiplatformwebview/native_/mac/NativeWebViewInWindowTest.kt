package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.FrameWindowScope
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The two placements that are handed their window; neither looks windows up, so they share a JVM. */
class NativeWebViewInWindowTest {
    @Test
    fun nativeWebViewInWindowAttachesInsideTheWindowScope() = checkPlacement { state, onCreated, onDisposed ->
        NativeWebViewInWindow(state, onCreated = onCreated, onDisposed = onDisposed)
    }

    @Test
    fun nativeWebViewWithWindowAttachesToTheGivenWindow() = checkPlacement { state, onCreated, onDisposed ->
        NativeWebViewWithWindow(window, state, onCreated = onCreated, onDisposed = onDisposed)
    }

    /**
     * Checks that the view is created, attached, loads its initial URL, gives way to a new state's
     * view and is destroyed with the window.
     */
    private fun checkPlacement(
        place: @Composable FrameWindowScope.(NativeWebViewState, () -> Unit, () -> Unit) -> Unit
    ) {
        val created = CountDownLatch(2)
        val disposed = CountDownLatch(2)
        val fileAccess = mutableStateOf(true)
        lateinit var state: NativeWebViewState
        val close = showWindow {
            state = rememberNativeWebViewState("https://example.com/placed?q=1 2", allowsFileAccess = fileAccess.value)
            place(state, { created.countDown() }, { disposed.countDown() })
        }
        awaitTrue("created") { created.count == 1L }
        assertTrue(state.isAttached)
        awaitTrue("url committed") { state.currentUrl != null }
        assertEquals("https://example.com/placed?q=1+2", state.currentUrl)

        val first = state
        fileAccess.value = false
        assertTrue(created.await(10, SECONDS))
        assertNotSame(first, state)
        assertTrue(state.isAttached)
        assertFalse(first.isAttached)

        close()
        assertTrue(disposed.await(10, SECONDS))
        assertFalse(state.isAttached)
    }
}
