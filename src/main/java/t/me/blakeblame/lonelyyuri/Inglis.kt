/*
 * Builds two overlay dialogs that share one frame and one button row, plus a host for a WebView.
 * ExitDialog and MenuDialog put a message into DialogFrame and pass their callbacks to
 * DialogButtons, which shows a third button only when a first action is given. Webber creates the
 * WebView once inside AndroidView and stores it in state. A LaunchedEffect keyed on that view then
 * loads each new WebViewState content into it, and onDisposed receives the view when it leaves
 * composition.
 */
package t.me.blakeblame.lonelyyuri

import android.content.Context
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebViewState
import com.google.accompanist.web.rememberWebViewState

/**
 * copy(alpha = 0.8f) replaces the alpha written in the hex literal, so the background is 80%
 * opaque whatever the literal's first byte holds.
 */
private val DialogBackground = Color(0xE4000000).copy(alpha = 0.8f)
private val ButtonText = Color(0xfff90043)
private val DialogText = Color(0xfffefefe)

@Composable
internal fun ExitDialog(
    onMenu: () -> Unit, onNo: () -> Unit, onYes: () -> Unit
) {
    // Passes all three callbacks, so this dialog shows the menu button at the start and the no/yes
    // pair at the end.
    DialogFrame(title = "Закрыть") {
        Text(
            "Вы уверены, что хотите выйти?",
            color = DialogText,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        DialogButtons(
            firstAction = onMenu, secondAction = onNo, thirdAction = onYes
        )
    }
}

@Composable
internal fun MenuDialog(
    onNo: () -> Unit,
    onYes: () -> Unit
) {
    DialogFrame {
        Text(
            "Вернуться в главное меню?",
            color = DialogText,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        DialogButtons(secondAction = onNo, thirdAction = onYes)
    }
}

@Composable
private fun DialogFrame(title: String = "", content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background so the fill is painted inside the 5dp rounded corners; in the
    // reverse order the corners would stay square.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(DialogBackground)
    ) {
        Column(
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 8.dp
                )
                .fillMaxWidth()
        ) {
            // An empty title draws no header line, as in MenuDialog.
            if(title != ""){
                Text(
                    title, modifier = Modifier
                        .padding(bottom = 8.dp)
                        .align(Alignment.CenterHorizontally),
                    color = DialogText,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            content()
        }
    }
}

/**
 * Only secondAction is required; thirdAction defaults to a no-op, so a caller that omits it gets a
 * yes button that does nothing.
 */
@Composable
private fun DialogButtons(
    firstText: String = "МЕНЮ",
    secondText: String = "НЕТ",
    thirdText: String = "ДА",
    firstAction: (() -> Unit)? = null,
    secondAction: () -> Unit,
    thirdAction: () -> Unit = {}
) {
    // With a first action, SpaceBetween pushes the menu button to the start and the nested no/yes
    // Row to the end; without one, End keeps that pair on the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (firstAction != null) Arrangement.SpaceBetween else Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // The menu button is drawn only when a first action is given; MenuDialog passes none, so it
        // shows just two buttons.
        if (firstAction != null) {
            TextButton(onClick = firstAction) {
                Text(firstText, color = ButtonText)
            }
        }
        Row() {
            TextButton(onClick = secondAction) {
                Text(secondText, color = ButtonText)
            }
            TextButton(onClick = thirdAction) {
                Text(thirdText, color = ButtonText)
            }
        }
    }
}

@Composable
internal fun Webber(
    modifier: Modifier = Modifier,
    state: WebViewState = rememberWebViewState("https://127.0.0.1:4404/assets/index.html"),
    backEnabled: Boolean = false,
    onBack: () -> Unit = {},
    onCreated: (WebView) -> Unit = {},
    onDisposed: (WebView) -> Unit = {},
    factory: ((Context) -> WebView)? = null
) {
    var webView by remember { mutableStateOf<WebView?>(null) }

    // Only while backEnabled is true does this take the system back press and call onBack; with
    // the default false, back events go to other handlers.
    BackHandler (backEnabled, onBack)

    // Keyed on webView so it restarts once the factory stores the view: the first run, with
    // webView still null, returns at once, and the rerun starts collecting.
    LaunchedEffect(webView, state) {
        if (webView == null) return@LaunchedEffect
        // snapshotFlow emits the current content first and then again on each change of
        // state.content, so the page loads on start and reloads for every new Url or Data value.
        snapshotFlow { state.content }.collect { content ->
            try {
                when (content) {
                    is WebContent.Url -> {
                        webView?.loadUrl(content.url, content.additionalHttpHeaders)
                    }
                    is WebContent.Data -> {
                        webView?.loadDataWithBaseURL(
                            content.baseUrl,
                            content.data,
                            content.mimeType,
                            content.encoding,
                            content.historyUrl
                        )
                    }
                }
            }catch (ex: Exception){
                println("erroror")
                println(ex.toString())
            }
        }
    }
    // rememberUpdatedState keeps the newest onDisposed without restarting the DisposableEffect, so
    // the callback current at disposal time is the one called.
    val currentOnDispose by rememberUpdatedState(onDisposed)
    webView?.let { wv ->
        DisposableEffect(wv) {
            onDispose {
                currentOnDispose(wv)
            }
        }
    }
    BoxWithConstraints(modifier = modifier) {
        // A fixed constraint means the parent gave an exact size: for example fillMaxSize on a
        // sized parent makes minWidth equal maxWidth, so the view fills it. Otherwise it wraps its
        // content.
        val width = if (constraints.hasFixedWidth) MATCH_PARENT else WRAP_CONTENT
        val height = if (constraints.hasFixedHeight) MATCH_PARENT else WRAP_CONTENT

        AndroidView(
            factory = { context ->
                (factory?.invoke(context) ?: WebView(context)).let {
                    // onCreated runs before the layout params and both clients are assigned, so
                    // any chrome or view client set in the callback is replaced by WebChr and
                    // WebCli.
                    onCreated(it)
                    it.layoutParams = LayoutParams(width, height)
                    it.webChromeClient = WebChr()
                    it.webViewClient = WebCli(context)
                    // Writing this state triggers recomposition, which restarts the LaunchedEffect
                    // and creates the DisposableEffect above.
                    webView = it

                    // AndroidView receives this FrameLayout rather than the WebView itself, and
                    // the container gets the same layout params.
                    val webViewContainer = FrameLayout(context)
                    webViewContainer.layoutParams = LayoutParams(width, height)
                    webViewContainer.addView(it)
                    webViewContainer
                }
            }
        )
    }
}
