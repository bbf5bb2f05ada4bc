package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.awt.LocalAwtWindow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import com.sun.jna.Pointer
import java.awt.KeyboardFocusManager
import java.awt.Window
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates and remembers a NativeWebViewState with the given configuration.
 *
 * The webview will not be attached to the window until the state is
 * used inside a NativeWebView composable.
 *
 * @param url Optional initial URL
 * @param javaScriptEnabled Whether to enable JavaScript (default: true)
 * @param allowsFileAccess Whether to allow file URL access (default: true)
 * @param onNavigating Optional callback set as the navigation interceptor.
 * @return The NativeWebViewState instance (may be created but not yet attached)
 */
@Composable
fun rememberNativeWebViewState(
    url: String? = null,
    javaScriptEnabled: Boolean = true,
    allowsFileAccess: Boolean = true,
    onNavigating: ((String) -> Boolean)? = null
): NativeWebViewState {
    // Keyed only on the two settings, so changing either builds a new state, while a changed url
    // is ignored once the state exists.
    val state = remember(javaScriptEnabled, allowsFileAccess) {
        NativeWebViewState(
            initialUrl = url,
            javaScriptEnabled = javaScriptEnabled,
            allowsFileAccess = allowsFileAccess
        )
    }

    // Update the navigation interceptor when the callback changes
    LaunchedEffect(onNavigating) {
        // A null callback leaves any interceptor set earlier in place rather than clearing it.
        if (onNavigating != null) {
            state.setNavigationInterceptor(onNavigating)
        }
    }

    return state
}

/**
 * Composable that displays a native macOS web view.
 *
 * The native view is attached to the window that contains this composable
 * and its frame follows the bounds of this composable.
 *
 * @param state The NativeWebViewState instance managing the webview
 * @param modifier Modifier to be applied to the WebView container
 * @param placeholderColor Background color of the container
 * @param onUrlChanged Callback invoked when URL changes
 * @param onCreated Callback invoked when the webview is created and attached
 * @param onDisposed Callback invoked when the webview is disposed
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeWebView(
    state: NativeWebViewState,
    modifier: Modifier = Modifier,
    placeholderColor: Color = Color.White,
    onUrlChanged: ((String) -> Unit)? = null,
    onCreated: (() -> Unit)? = null,
    onDisposed: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    var composeWindow by remember { mutableStateOf<ComposeWindow?>(null) }
    var isInitialized by remember(state) { mutableStateOf(false) }
    
    // Cached window content height, used for frame updates
    var cachedWindowHeight by remember { mutableStateOf(800f) }

    // Debounce frame updates to avoid overwhelming the system
    val scope = rememberCoroutineScope()
    var pendingFrameJob by remember { mutableStateOf<Job?>(null) }
    var pendingBounds by remember { mutableStateOf<Rect?>(null) }
    var lastReportedUrl by remember { mutableStateOf<String?>(null) }

    // Find the ComposeWindow (JFrame containing this composable)
    val ownWindow = LocalAwtWindow.current
    LaunchedEffect(Unit) {
        // The window is resolved once: the one this composable is composed in, else by focus, then
        // activity, then enumeration order.
        composeWindow = ownWindow as? ComposeWindow ?: findComposeWindow()
    }

    // Initialize the webview when window is available. The effect uses its own key, not the state
    // read later: the run keyed on null would otherwise set up the view and be cancelled mid-way.
    val windowKey = composeWindow
    LaunchedEffect(state, windowKey) {
        val window = windowKey ?: return@LaunchedEffect

        // Guards against a second create and attach if composeWindow changes after a successful
        // setup; a new state starts with the flag cleared.
        if (!isInitialized) {
            if (state.create()) {
                // The AWT native window handle is wrapped so the native side can parent the web
                // view to this window.
                val windowPointer = Pointer(window.windowHandle)
                if (state.attachToWindow(windowPointer)) {
                    isInitialized = true
                    
                    // Fetch window height once on IO
                    withContext(Dispatchers.IO) {
                        // Until this read completes, frame updates use the 800 default as the
                        // window height.
                        cachedWindowHeight = MacWebViewNative.INSTANCE.getWindowContentHeight(windowPointer).toFloat()
                    }
                    
                    // Runs only after both create and attach succeed; a failure at either step
                    // leaves isInitialized false and skips onCreated.
                    onCreated?.invoke()
                    
                    // Give the native view a moment before forcing a display
                    delay(100)
                    
                    // Force native view to be visible
                    state.forceDisplay()
                }
            }
        }
    }

    // Track URL changes
    LaunchedEffect(state.currentUrl, state.navigatingUrl) {
        // The committed URL wins over the in-flight one, and onUrlChanged fires only when the
        // value differs from the last one reported.
        val currentUrl = state.currentUrl ?: state.navigatingUrl
        if (currentUrl != null) {
            if (currentUrl != lastReportedUrl) {
                lastReportedUrl = currentUrl
                onUrlChanged?.invoke(currentUrl)
            }
        }
    }

    // Clean up when composable is disposed
    DisposableEffect(state) {
        onDispose {
            // Cancelled before destroy so a debounced frame update that has not started yet does
            // not reach a destroyed view.
            pendingFrameJob?.cancel()
            state.destroy()
            onDisposed?.invoke()
        }
    }

    // Polling loop: delays in the composition scope and offloads
    // refreshState and getWindowContentHeight to IO
    LaunchedEffect(state, isInitialized) {
        // The loop starts only after attachment and is cancelled when this composable leaves or
        // state changes.
        if (!isInitialized) return@LaunchedEffect
        // Every 200 ms the state is refreshed and the window height re-read, so later frame
        // updates see resizes.
        while (true) {
            delay(200)
            withContext(Dispatchers.IO) { state.refreshState() }
            composeWindow?.let { w ->
                // updating cache on IO
                withContext(Dispatchers.IO) {
                    val windowHandle = Pointer(w.windowHandle)
                    cachedWindowHeight = MacWebViewNative.INSTANCE.getWindowContentHeight(windowHandle).toFloat()
                }
            }
        }
    }

    // empty box for spacing, main webview is parented to window directly
    Box(
        modifier = modifier
            .background(placeholderColor)
            .onGloballyPositioned { coordinates ->
                if (!state.isAttached) return@onGloballyPositioned
                
                // IMPORTANT: Do NOT call getWindowContentHeight here!
                val bounds = coordinates.boundsInWindow()
                // Only the latest bounds are kept; each layout pass cancels the previous job, so a
                // burst of moves within 32 ms sends one update.
                pendingBounds = bounds

                pendingFrameJob?.cancel()
                pendingFrameJob = scope.launch {
                    delay(32)
                    
                    val b = pendingBounds ?: return@launch
                    // Bounds are in pixels and the native frame takes points; with density 2, a
                    // left edge of 200 px becomes x = 100.
                    val x = b.left / density.density
                    val yTop = b.top / density.density
                    val w = (b.right - b.left) / density.density
                    val h = (b.bottom - b.top) / density.density

                    // Use cached height
                    val parentH = cachedWindowHeight
                    
                    // The native frame call runs on IO, passing the top-based y together with the
                    // window content height.
                    withContext(Dispatchers.IO) {
                        state.updateFrame(x, yTop, w, h, parentH)
                    }
                }
            }
    )
}

/**
 * Convenience composable that creates a simple webview with a URL.
 *
 * This is useful for simple use cases where you just want to display
 * a webpage without needing to access the state or handle callbacks.
 *
 * Example usage:
 * ```
 * NativeWebView(
 *     url = "https://example.com",
 *     modifier = Modifier.fillMaxSize()
 * )
 * ```
 *
 * @param url The URL to display
 * @param modifier Modifier for the webview container
 * @param javaScriptEnabled Whether to enable JavaScript (default: true)
 * @param allowsFileAccess Whether to allow file access (default: true)
 * @param placeholderColor Background color of the container
 */
@Composable
fun NativeWebView(
    url: String,
    modifier: Modifier = Modifier,
    javaScriptEnabled: Boolean = true,
    allowsFileAccess: Boolean = true,
    placeholderColor: Color = Color.White
) {
    // The url is only the initial one, so recomposing with a different url does not reload the
    // page.
    val state = rememberNativeWebViewState(
        url = url,
        javaScriptEnabled = javaScriptEnabled,
        allowsFileAccess = allowsFileAccess
    )

    NativeWebView(
        state = state,
        modifier = modifier,
        placeholderColor = placeholderColor
    )
}

/**
 * Finds the ComposeWindow instance containing this composable.
 *
 * This searches for the ComposeWindow in:
 * 1. The currently focused window
 * 2. The currently active window
 * 3. All open windows
 *
 * @return The ComposeWindow instance, or null if not found
 */
private fun findComposeWindow(): ComposeWindow? {
    // Try focused window first
    val focusedWindow = KeyboardFocusManager
        .getCurrentKeyboardFocusManager()
        .focusedWindow

    // A focused ComposeWindow is preferred because the composable is most likely inside it.
    if (focusedWindow is ComposeWindow) {
        return focusedWindow
    }

    // Try active window
    val activeWindow = KeyboardFocusManager
        .getCurrentKeyboardFocusManager()
        .activeWindow

    if (activeWindow is ComposeWindow) {
        return activeWindow
    }

    // Fallback: search all windows
    return Window.getWindows()
        .filterIsInstance<ComposeWindow>()
        .firstOrNull()
}
