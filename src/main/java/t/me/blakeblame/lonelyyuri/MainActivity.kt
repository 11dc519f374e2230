/*
 * Shows the web page full screen and turns the back press into a chain of dialogs: confirm
 * exiting, return to the menu page, or close the activity. The composable keeps the WebView that
 * Webber hands back, plus two flags that choose which dialog is drawn over the page. The menu
 * button clears showExit as it sets showMenu, so the menu dialog replaces the exit dialog.
 */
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
            // Stays null until Webber's onCreated runs; until then the menu's yes button loads
            // nothing, because of the safe call.
            var webView by remember { mutableStateOf<WebView?>(null) }
            var showExit by remember { mutableStateOf(false) }
            var showMenu by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.Center) {
                // A back press only raises the exit dialog here; the activity finishes only from
                // ExitDialog's yes button.
                Webber(
                    modifier = Modifier.fillMaxSize(),
                    backEnabled = true,
                    onBack = { showExit = true },
                    onCreated = { webView = it }
                )
                if (showExit) {
                    ExitDialog(
                        onMenu = { showExit = false; showMenu = true },
                        onNo = { showExit = false },
                        onYes = { finish() }
                    )
                }
                if (showMenu) {
                    // The state already holds this Url, so setting it again would load nothing.
                    MenuDialog(onNo = { showMenu = false }, onYes = { showMenu = false; webView?.loadUrl(MENU_URL) })
                }
            }
        }
    }
}
