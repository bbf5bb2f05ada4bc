package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.window.FrameWindowScope
import com.sun.jna.Pointer
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import kotlinx.coroutines.delay

/**
 * Simplified NativeWebView for use with Window composable.
 *
 * This is a more convenient API that handles the native window integration automatically.
 *
 * Note: This composable should be used with the Compose Window's content lambda.
 * The native WKWebView will be positioned to match the Compose layout.
 */

/**
 * Composable that displays a native WKWebView in a Window.
 *
 * This version takes explicit access to the window handle for attaching the native WebView.
 * Used as a Box that tracks the native WebView position.
 *
 * @param state The NativeWebViewState to manage the WebView
 * @param modifier Compose modifier for layout
 * @param placeholderColor Color to show as placeholder background (visible if WebView fails to attach)
 * @param onCreated Callback when WebView is created and attached
 * @param onDisposed Callback when WebView is disposed
 */
@Composable
fun FrameWindowScope.NativeWebViewInWindow(
    state: NativeWebViewState,
    modifier: Modifier = Modifier,
    placeholderColor: Color = Color.White,
    onCreated: (() -> Unit)? = null,
    onDisposed: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    var isAttached by remember(state) { mutableStateOf(false) }

    // Create and attach WebView once the window is available
    LaunchedEffect(window, state) {
        // If the window key changes after a successful attach, this flag is still true, so create
        // and attach are not repeated; a new state starts with the flag cleared.
        if (!isAttached) {
            // Attach is tried only after create succeeds, and onCreated fires only when both
            // succeed; on failure the placeholder background stays and nothing retries until the
            // window or state key changes.
            if (state.create()) {
                val handle = Pointer(window.windowHandle)
                if (state.attachToWindow(handle)) {
                    isAttached = true
                    onCreated?.invoke()
                }
            }
        }
    }

    // Keyed on state, so destroy runs when a different state is passed in or this composable
    // leaves; onDisposed is called even if creation never succeeded.
    DisposableEffect(state) {
        onDispose {
            state.destroy()
            onDisposed?.invoke()
        }
    }

    // Polling starts only after attach; the loop is cancelled at delay when state or isAttached
    // changes or the composable leaves.
    LaunchedEffect(state, isAttached) {
        if (!isAttached) return@LaunchedEffect
        while (true) {
            state.refreshState()
            delay(500)
        }
    }

    DisposableEffect(window) {
        val resizeListener = object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                // Window was resized - the frame update callback will handle repositioning
            }
        }
        // The listener is removed in onDispose with the same instance, so a new window key never
        // leaves an old listener registered.
        window.addComponentListener(resizeListener)

        onDispose {
            window.removeComponentListener(resizeListener)
        }
    }

    // Use a Box with background - WebView attaches as native layer on top
    Box(
        modifier = modifier
            .background(placeholderColor)
            .onGloballyPositioned { coordinates ->
                // Only update if we have a valid native WebView handle
                if (!state.isAttached) {
                    // Layout passes that run before the native view is attached are dropped, so
                    // updateFrame is never called on a WebView that has not been attached.
                    return@onGloballyPositioned
                }
                // Get position and size relative to the window content area
                val bounds = coordinates.boundsInWindow()
                // boundsInWindow is in pixels, so each value is divided by the density; at density
                // 2.0, a left edge at 300 px gives x = 150.
                val x = bounds.left / density.density
                val y = bounds.top / density.density
                val width = (bounds.right - bounds.left) / density.density
                val height = (bounds.bottom - bounds.top) / density.density

                // Get current window content height for coordinate conversion
                val handle = Pointer(window.windowHandle)
                // The content height is read again on every layout pass, so updateFrame always
                // receives the current height after a window resize.
                val windowContentHeight = MacWebViewNative.INSTANCE.getWindowContentHeight(handle).toFloat()
                state.updateFrame(x, y, width, height, windowContentHeight)
            }
    )
}

/**
 * Convenience composable that creates and manages its own state.
 *
 * Use this for simple cases where you don't need to manage the state externally.
 */
@Composable
fun FrameWindowScope.NativeWebViewInWindow(
    url: String,
    modifier: Modifier = Modifier,
    javaScriptEnabled: Boolean = true,
    allowsFileAccess: Boolean = true,
    placeholderColor: Color = Color.White,
    onCreated: (() -> Unit)? = null,
    onDisposed: (() -> Unit)? = null
) {
    val state = rememberNativeWebViewState(
        url,
        javaScriptEnabled,
        allowsFileAccess
    )
    // The remembered state goes to the state-based overload, which owns creation, polling and
    // destroy.
    NativeWebViewInWindow(
        state = state,
        modifier = modifier,
        placeholderColor = placeholderColor,
        onCreated = onCreated,
        onDisposed = onDisposed
    )
}

/**
 * Composable that displays a native WKWebView using a provided ComposeWindow.
 *
 * Use this variant when you have direct access to the ComposeWindow object.
 */
@Composable
fun NativeWebViewWithWindow(
    window: ComposeWindow,
    state: NativeWebViewState,
    modifier: Modifier = Modifier,
    placeholderColor: Color = Color.White,
    onCreated: (() -> Unit)? = null,
    onDisposed: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    var isAttached by remember(state) { mutableStateOf(false) }

    // Create and attach WebView once the window is available
    LaunchedEffect(window, state) {
        // If the window key changes after a successful attach, the flag stays true, so the WebView
        // is not created again for the new window; a new state starts with the flag cleared.
        if (!isAttached) {
            if (state.create()) {
                val handle = Pointer(window.windowHandle)
                if (state.attachToWindow(handle)) {
                    isAttached = true
                    onCreated?.invoke()
                }
            }
        }
    }

    // destroy runs whenever the state key changes or this composable leaves, and onDisposed
    // follows it unconditionally.
    DisposableEffect(state) {
        onDispose {
            state.destroy()
            onDisposed?.invoke()
        }
    }

    // refreshState runs every 500 ms only while attached, and the loop stops at delay when the
    // effect is cancelled.
    LaunchedEffect(state, isAttached) {
        if (!isAttached) return@LaunchedEffect
        while (true) {
            state.refreshState()
            delay(500)
        }
    }

    DisposableEffect(window) {
        val resizeListener = object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                // Window was resized - the frame update callback will handle repositioning
            }
        }
        window.addComponentListener(resizeListener)

        onDispose {
            window.removeComponentListener(resizeListener)
        }
    }

    // Use a Box with background - WebView attaches as native layer on top
    Box(
        modifier = modifier
            .background(placeholderColor)
            .onGloballyPositioned { coordinates ->
                // Only update if we have a valid native WebView handle
                if (!state.isAttached) {
                    return@onGloballyPositioned
                }
                // Get position and size relative to the window content area
                val bounds = coordinates.boundsInWindow()
                // The pixel bounds are divided by density; at density 2.0, a width of 800 px
                // becomes 400.
                val x = bounds.left / density.density
                val y = bounds.top / density.density
                val width = (bounds.right - bounds.left) / density.density
                val height = (bounds.bottom - bounds.top) / density.density

                // Get current window content height for coordinate conversion
                val handle = Pointer(window.windowHandle)
                // The window's content height is read on each pass so it reflects the current
                // window size.
                val windowContentHeight = MacWebViewNative.INSTANCE.getWindowContentHeight(handle).toFloat()
                state.updateFrame(x, y, width, height, windowContentHeight)
            }
    )
}

/**
 * Convenience composable that creates and manages its own state.
 */
@Composable
fun NativeWebViewWithWindow(
    window: ComposeWindow,
    url: String,
    modifier: Modifier = Modifier,
    javaScriptEnabled: Boolean = true,
    allowsFileAccess: Boolean = true,
    placeholderColor: Color = Color.White,
    onCreated: (() -> Unit)? = null,
    onDisposed: (() -> Unit)? = null
) {
    val state = rememberNativeWebViewState(
        url,
        javaScriptEnabled,
        allowsFileAccess
    )
    NativeWebViewWithWindow(
        window = window,
        state = state,
        modifier = modifier,
        placeholderColor = placeholderColor,
        onCreated = onCreated,
        onDisposed = onDisposed
    )
}
