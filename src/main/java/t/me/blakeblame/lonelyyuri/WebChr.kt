/*
 * Adds nothing to WebChromeClient, so every callback keeps the platform default.
 */
package t.me.blakeblame.lonelyyuri

import android.webkit.WebChromeClient

internal class WebChr : WebChromeClient()
