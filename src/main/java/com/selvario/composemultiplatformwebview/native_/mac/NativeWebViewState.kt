package com.selvario.composemultiplatformwebview.native_.mac

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.selvario.composemultiplatformwebview.util.encodeUrlParams
import com.sun.jna.Pointer

/**
 * Owns one native web view: its creation, its place in a window, its navigation and its frame.
 *
 * The composables call create, attach and destroy from the UI thread and refreshState and
 * updateFrame from Dispatchers.IO, so every native call holds this object's lock and goes only to
 * a view that has not been destroyed.
 */
class NativeWebViewState(
    private val initialUrl: String?,
    private val javaScriptEnabled: Boolean,
    private val allowsFileAccess: Boolean
) {
    private var webView: Pointer? = null
    private var navigationInterceptor: ((String) -> Boolean)? = null

    // Kept in a field: the native view holds it, and JNA frees a callback whose object is collected.
    private val navigationCallback = MacWebViewNative.NavigationCallback { url ->
        val allowed = navigationInterceptor?.invoke(url) ?: true
        if (allowed) navigatingUrl = url
        allowed
    }

    /** The URL the native view last committed. */
    var currentUrl by mutableStateOf<String?>(null)
        private set

    /** A navigation that was let through and has not committed yet. */
    var navigatingUrl by mutableStateOf<String?>(null)
        private set

    @Volatile
    var isAttached = false
        private set

    /** Asked before every navigation: true lets it go on, false cancels it. */
    fun setNavigationInterceptor(interceptor: (String) -> Boolean) {
        navigationInterceptor = interceptor
    }

    @Synchronized
    fun create(): Boolean {
        if (webView == null) {
            webView = MacWebViewNative.INSTANCE.createWebView(javaScriptEnabled, allowsFileAccess, navigationCallback)
        }
        return webView != null
    }

    @Synchronized
    fun attachToWindow(window: Pointer): Boolean {
        val view = webView ?: return false
        isAttached = MacWebViewNative.INSTANCE.attachWebViewToWindow(view, window)
        if (isAttached) {
            initialUrl.encodeUrlParams()?.let { MacWebViewNative.INSTANCE.loadUrl(view, it) }
        }
        return isAttached
    }

    @Synchronized
    fun refreshState() {
        val view = webView ?: return
        val url = MacWebViewNative.INSTANCE.getCurrentUrl(view) ?: return
        currentUrl = url
        if (navigatingUrl == url) navigatingUrl = null
    }

    /** Takes a top-based frame in points; AppKit's origin is the content view's bottom-left corner. */
    @Synchronized
    fun updateFrame(x: Float, y: Float, width: Float, height: Float, windowContentHeight: Float) {
        val view = webView ?: return
        val bottomY = windowContentHeight - y - height
        MacWebViewNative.INSTANCE.setWebViewFrame(view, x.toDouble(), bottomY.toDouble(), width.toDouble(), height.toDouble())
    }

    @Synchronized
    fun forceDisplay() {
        webView?.let { MacWebViewNative.INSTANCE.displayWebView(it) }
    }

    @Synchronized
    fun destroy() {
        webView?.let { MacWebViewNative.INSTANCE.destroyWebView(it) }
        webView = null
        isAttached = false
    }
}
