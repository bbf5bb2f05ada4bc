/*
 * Extension form of WebViewUrlUtils.encodeUrlParams for nullable strings, where null gives null.
 */
package com.selvario.composemultiplatformwebview.util

fun String?.encodeUrlParams(): String? {
    return WebViewUrlUtils.encodeUrlParams(this)
}
