package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue

/** Opens a Window showing [content], as an application would, and returns what closes it. */
fun showWindow(content: @Composable FrameWindowScope.() -> Unit): () -> Unit {
    val open = mutableStateOf(true)
    thread {
        application(exitProcessOnExit = false) {
            if (open.value) Window(onCloseRequest = { open.value = false }, content = content)
        }
    }
    return { open.value = false }
}

/** Waits up to ten seconds for [condition]. */
fun awaitTrue(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertTrue(condition(), what)
}

/**
 * Checks that the view [place] puts in a window is created, attached, loads its initial URL
 * "https://example.com/placed?q=1 2" encoded, gives way to a new state's view when a setting
 * changes, and is destroyed with the window.
 */
fun checkPlacement(place: @Composable FrameWindowScope.(NativeWebViewState, () -> Unit, () -> Unit) -> Unit) {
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
