package com.selvario.composemultiplatformwebview.util

import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

object WebViewUrlUtils {
    fun encodeUrlParams(url: String?): String? {
        if (url == null) return null

        return try {
            val baseUrl = URL(url)
            val encodedUrlBuilder = StringBuilder()
            encodedUrlBuilder.append(baseUrl.protocol).append("://")
            baseUrl.userInfo?.let { encodedUrlBuilder.append(it).append("@") }
            encodedUrlBuilder.append(baseUrl.host)
            if (baseUrl.port != -1) {
                encodedUrlBuilder.append(":").append(baseUrl.port)
            }
            encodedUrlBuilder.append(baseUrl.path)

            val queryParams = baseUrl.query
            if (queryParams != null) {
                // Keys stay as they are. Only the value after the first '=' is form-encoded, so
                // "q=a b=c" becomes "q=a+b%3Dc". A value that is already encoded is decoded first,
                // so "q=a%20b" becomes "q=a+b", not "q=a%2520b"; one that can't be decoded is taken
                // as it is.
                val encodedQuery = queryParams.split("&").joinToString("&") { param ->
                    val parts = param.split("=", limit = 2)
                    if (parts.size == 2) {
                        val value = runCatching { URLDecoder.decode(parts[1], "UTF-8") }.getOrDefault(parts[1])
                        "${parts[0]}=${URLEncoder.encode(value, "UTF-8")}"
                    } else {
                        param
                    }
                }
                // The rebuilt URL keeps the user info and the #fragment.
                encodedUrlBuilder.append("?").append(encodedQuery)
                baseUrl.ref?.let { encodedUrlBuilder.append("#").append(it) }
                encodedUrlBuilder.toString()
            } else {
                // Without a query, the input is returned untouched.
                url
            }
        } catch (e: Exception) {
            // Unparseable input, such as a string with no scheme, falls back to the original
            // string.
            e.printStackTrace()
            url
        }
    }
}
