/*
 * Checks encodeUrlParams in both call forms, the object method and the String? extension. The
 * cases are query values, a URL without a query, null, and a URL with no scheme.
 */
package com.selvario.composemultiplatformwebview.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class WebViewUrlUtilsTest {
    @Test
    fun encodesQueryValuesAndKeepsTheRest() {
        assertEquals(
            "http://localhost:8080/a/b?q=a+b%3Dc&flag",
            WebViewUrlUtils.encodeUrlParams("http://localhost:8080/a/b?q=a b=c&flag")
        )
        // Values that are already encoded reach the server unchanged.
        assertEquals("http://localhost/?q=a+b%26c&r=x+y", "http://localhost/?q=a%20b%26c&r=x+y".encodeUrlParams())
        assertEquals("https://example.com/path#top", "https://example.com/path#top".encodeUrlParams())
        assertNull((null as String?).encodeUrlParams())
        // Without a scheme the URL comes back as given, space included.
        assertEquals("example.com/?q=a b", "example.com/?q=a b".encodeUrlParams())
    }
}
