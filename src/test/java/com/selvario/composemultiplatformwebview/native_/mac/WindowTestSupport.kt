package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlin.concurrent.thread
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
