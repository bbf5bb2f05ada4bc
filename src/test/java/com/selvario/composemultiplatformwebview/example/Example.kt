/*
 * Runs a desktop Compose application whose one window holds a native web view, and prints each
 * event the view reports. The navigation callback always answers true, so it never blocks a
 * navigation.
 */
package com.selvario.composemultiplatformwebview.example

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.selvario.composemultiplatformwebview.native_.mac.NativeWebView
import com.selvario.composemultiplatformwebview.native_.mac.rememberNativeWebViewState

/** Shows the URL given as the first argument in a native web view, with a little padding around it. */
fun main(args: Array<String>) = application {
    // A missing or blank first argument falls back to the default URL. Its unencoded space is left
    // as it is here and handed on to the state.
    val url = args.firstOrNull()?.ifBlank { null } ?: "https://example.com/search?q=compose web view"
    Window(onCloseRequest = ::exitApplication, title = "NativeWebView example") {
        NativeWebView(
            state = rememberNativeWebViewState(url, onNavigating = { println("onNavigating: $it"); true }),
            modifier = Modifier.fillMaxSize().padding(16.dp),
            onUrlChanged = { println("onUrlChanged: $it") },
            onCreated = { println("onCreated") },
            onDisposed = { println("onDisposed") }
        )
    }
}
