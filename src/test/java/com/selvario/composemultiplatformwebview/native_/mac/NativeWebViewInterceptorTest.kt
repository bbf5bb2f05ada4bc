/*
 * Opens a window whose interceptor records each URL it is asked about and refuses it. After
 * polling has had time to run, it checks the state and the reported URLs.
 */
package com.selvario.composemultiplatformwebview.native_.mac

import java.util.concurrent.CopyOnWriteArrayList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class NativeWebViewInterceptorTest {
    @Test
    fun refusedNavigationIsNeverCommittedNorReported() {
        val asked = CopyOnWriteArrayList<String>()
        val reported = CopyOnWriteArrayList<String>()
        lateinit var state: NativeWebViewState
        val close = showWindow {
            // Answering false makes the state's callback skip setting navigatingUrl, so
            // navigatingUrl stays null, and so does currentUrl.
            state = rememberNativeWebViewState("https://blocked.example/", onNavigating = { asked += it; false })
            NativeWebView(state = state, onUrlChanged = { reported += it })
        }
        awaitTrue("interceptor asked") { asked.isNotEmpty() }
        // Several polling rounds pass, each of which would read a committed URL.
        Thread.sleep(1_000)
        // Exactly one question: the initial load was refused, and nothing else navigated.
        assertEquals(listOf("https://blocked.example/"), asked)
        assertNull(state.currentUrl)
        assertNull(state.navigatingUrl)
        assertEquals(emptyList<String>(), reported)
        close()
    }
}
