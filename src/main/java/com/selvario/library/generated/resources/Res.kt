/*
 * Defines the resource entry point: empty category objects, plus helpers that prefix a relative
 * path with this package's composeResources folder to read its bytes or get its URI.
 */
package com.selvario.library.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  object drawable
  object string
  object array
  object plurals
  object font

  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.selvario.library.generated.resources/$path")

  fun getUri(path: String): String =
      getResourceUri("composeResources/com.selvario.library.generated.resources/$path")
}
