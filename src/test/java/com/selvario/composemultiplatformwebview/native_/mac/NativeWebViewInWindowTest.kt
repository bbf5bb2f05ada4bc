/*
 * Each test passes checkPlacement a composable that puts the view in the window. checkPlacement
 * calls it with the state and the creation and disposal callbacks, so both placements go through
 * the same create, replace and destroy steps.
 */
package com.selvario.composemultiplatformwebview.native_.mac

import org.junit.jupiter.api.Test

/** The two placements that are handed their window. */
class NativeWebViewInWindowTest {
    @Test
    fun nativeWebViewInWindowAttachesInsideTheWindowScope() = checkPlacement { state, onCreated, onDisposed ->
        NativeWebViewInWindow(state, onCreated = onCreated, onDisposed = onDisposed)
    }

    @Test
    fun nativeWebViewWithWindowAttachesToTheGivenWindow() = checkPlacement { state, onCreated, onDisposed ->
        NativeWebViewWithWindow(window, state, onCreated = onCreated, onDisposed = onDisposed)
    }
}
