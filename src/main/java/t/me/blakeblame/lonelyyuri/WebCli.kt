package t.me.blakeblame.lonelyyuri

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader

/**
 * Answers https://127.0.0.1:4404/assets/<path> from the app's assets; no server listens there.
 * Every other request is left to the WebView.
 */
internal class WebCli(context: Context) : WebViewClient() {
    /**
     * The domain must match MENU_URL's host and port exactly; /assets/x is read from the asset
     * file x.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .setDomain("127.0.0.1:4404")
        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
        .build()

    /**
     * Other origins get null and load normally, while a missing asset under this domain still gets
     * a response with null data.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        assetLoader.shouldInterceptRequest(request.url)
}
