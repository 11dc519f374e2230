package t.me.blakeblame.lonelyyuri

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** The page's main menu, Webber's default page. */
private const val MENU_URL = "https://127.0.0.1:4404/assets/index.html"

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            var webView by remember { mutableStateOf<WebView?>(null) }
            var showIng by remember { mutableStateOf(false) }
            var showLis by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.Center) {
                Webber(
                    modifier = Modifier.fillMaxSize(),
                    backEnabled = true,
                    onBack = { showIng = true },
                    onCreated = { webView = it }
                )
                if (showIng) {
                    Ing(
                        onMenu = { showIng = false; showLis = true },
                        onNo = { showIng = false },
                        onYes = { finish() }
                    )
                }
                if (showLis) {
                    // The state already holds this Url, so setting it again would load nothing.
                    Lis(onNo = { showLis = false }, onYes = { showLis = false; webView?.loadUrl(MENU_URL) })
                }
            }
        }
    }
}
