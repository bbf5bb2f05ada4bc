/*
 * Supplies this target's lookup tables of drawable, string, string-array, plural and font
 * resources, each keyed by String. Each property delegates to a lazy holder that creates an empty
 * mutable map on first read and returns that same map afterwards, typed as a read-only Map, so
 * every lookup here finds nothing.
 */
package com.selvario.library.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is built once, on the first access of its property, under the lazy function's default
 * synchronized mode, and later reads share it.
 */
private val allDrawableResourcesDelegate: Lazy<Map<String, DrawableResource>> = lazy { mutableMapOf<String, DrawableResource>() }
internal actual val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate
private val allStringResourcesDelegate: Lazy<Map<String, StringResource>> = lazy { mutableMapOf<String, StringResource>() }
internal actual val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate
private val allStringArrayResourcesDelegate: Lazy<Map<String, StringArrayResource>> = lazy { mutableMapOf<String, StringArrayResource>() }
internal actual val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate
private val allPluralStringResourcesDelegate: Lazy<Map<String, PluralStringResource>> = lazy { mutableMapOf<String, PluralStringResource>() }
internal actual val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate
private val allFontResourcesDelegate: Lazy<Map<String, FontResource>> = lazy { mutableMapOf<String, FontResource>() }
internal actual val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
