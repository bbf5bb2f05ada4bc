package com.selvario.composemultiplatformwebview.util

import java.net.URL
import java.net.URLEncoder

object WebViewUrlUtils {
    fun encodeUrlParams(url: String?): String? {
        if (url == null) return null

        return try {
            val baseUrl = URL(url)
            val encodedUrlBuilder = StringBuilder()
            encodedUrlBuilder.append(baseUrl.protocol).append("://")
            encodedUrlBuilder.append(baseUrl.host)
            if (baseUrl.port != -1) {
                encodedUrlBuilder.append(":").append(baseUrl.port)
            }
            encodedUrlBuilder.append(baseUrl.path)

            val queryParams = baseUrl.query
            if (queryParams != null) {
                // Keys stay as they are. Only the value after the first '=' is form-encoded, so
                // "q=a b=c" becomes "q=a+b%3Dc".
                val encodedQuery = queryParams.split("&").joinToString("&") { param ->
                    val parts = param.split("=", limit = 2)
                    if (parts.size == 2) {
                        "${parts[0]}=${URLEncoder.encode(parts[1], "UTF-8")}"
                    } else {
                        param
                    }
                }
                // The rebuilt URL carries no user info and no #fragment.
                encodedUrlBuilder.append("?").append(encodedQuery)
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
