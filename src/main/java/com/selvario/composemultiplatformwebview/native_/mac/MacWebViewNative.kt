package com.selvario.composemultiplatformwebview.native_.mac

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * JNA binding to the native bridge (libMacWebView) that owns the WKWebView instances.
 *
 * Frames are in points with AppKit's bottom-left origin.
 */
interface MacWebViewNative : Library {
    /** Asked by the native view before each navigation; true lets it go on, false cancels it. */
    fun interface NavigationCallback : Callback {
        fun decide(url: String): Boolean
    }

    /** Returns the new view, or null when it could not be created. */
    fun createWebView(
        javaScriptEnabled: Boolean,
        allowsFileAccess: Boolean,
        navigationCallback: NavigationCallback
    ): Pointer?

    fun attachWebViewToWindow(webView: Pointer, window: Pointer): Boolean

    fun loadUrl(webView: Pointer, url: String)

    /** The last committed URL, or null before any navigation committed. */
    fun getCurrentUrl(webView: Pointer): String?

    fun setWebViewFrame(webView: Pointer, x: Double, y: Double, width: Double, height: Double)

    fun displayWebView(webView: Pointer)

    fun destroyWebView(webView: Pointer)

    fun getWindowContentHeight(window: Pointer): Double

    companion object {
        val INSTANCE: MacWebViewNative = Native.load("MacWebView", MacWebViewNative::class.java)
    }
}
