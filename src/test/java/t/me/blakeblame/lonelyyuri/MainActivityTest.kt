/*
 * Drives MainActivity under Robolectric, finding the WebView and the Compose semantics nodes by
 * walking the window's view tree. Tests press back and click dialog buttons by their visible text,
 * idling the main looper after each step so that recomposition settles before any assertion. Asset
 * serving is checked by calling the WebView's client directly with a proxy request.
 */
package t.me.blakeblame.lonelyyuri

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val MENU_URL = "https://127.0.0.1:4404/assets/index.html"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a freshly set-up activity
     * with no dialog showing.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init {
        // Runs the posted work of the first composition, so that Webber has created the WebView
        // and loaded its first page before a test looks at them.
        idle()
    }

    @Test
    fun resourcesKeepTheCommittedIds() {
        assertEquals("LonelyYuri", activity.getString(R.string.app_name))
        assertEquals("LonelyYuri", activity.applicationInfo.loadLabel(activity.packageManager))
        assertEquals(0xFF6200EE.toInt(), activity.getColor(R.color.purple_500))
    }

    @Test
    fun startLoadsTheMenuPage() {
        assertEquals(MENU_URL, shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun servesOnlyTheAssetsOrigin() {
        val webView = webView()
        // The proxy answers every WebResourceRequest method with the Uri, so it is only valid
        // while the client reads nothing but the URL.
        fun request(url: String) = webView.webViewClient.shouldInterceptRequest(webView, Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) } as WebResourceRequest)

        val page = request(MENU_URL)!!
        assertEquals("text/html", page.mimeType)
        assertArrayEquals(File("src/main/assets/index.html").readBytes(), page.data.readBytes())
        // A path under /assets/ that has no file still gets a response, but with null data; a
        // request to another host gets null, which leaves it to the WebView.
        assertNull(request("https://127.0.0.1:4404/assets/missing.html")!!.data)
        assertNull(request("https://example.org/assets/index.html"))
    }

    @Test
    fun backAsksBeforeClosing() {
        back()
        assertTrue(texts().containsAll(listOf("Закрыть", "Вы уверены, что хотите выйти?")))
        click("НЕТ")
        assertFalse("Закрыть" in texts())
        assertFalse(activity.isFinishing)
        back()
        click("ДА")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuAsksBeforeReloadingTheMenuPage() {
        back()
        click("МЕНЮ")
        assertEquals(listOf("Вернуться в главное меню?", "НЕТ", "ДА"), texts())
        click("НЕТ")
        assertEquals(emptyList<String>(), texts())
        // Moves the page away from MENU_URL first, so that the later check of lastLoadedUrl can
        // only pass if the yes button loaded the menu again.
        webView().loadUrl("https://127.0.0.1:4404/assets/other.html")
        back()
        click("МЕНЮ")
        click("ДА")
        assertEquals(emptyList<String>(), texts())
        assertEquals(MENU_URL, shadowOf(webView()).lastLoadedUrl)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /**
     * Depth first, each parent listed before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun webView() = views(activity.window.decorView).filterIsInstance<WebView>().single()

    /**
     * Merging folds a button's label into the clickable node, so the node found by its text also
     * carries the OnClick action.
     */
    private fun nodes() = views(activity.window.decorView).filterIsInstance<ViewRootForTest>().single()
        .semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        .filter { SemanticsProperties.Text in it.config }

    /**
     * Text is a list of strings, joined so that each node compares as one label.
     */
    private fun texts() = nodes().map { it.config[SemanticsProperties.Text].joinToString() }

    private fun click(text: String) {
        // single fails if no node or several nodes show this text, so each label clicked must be
        // unique on screen.
        nodes().single { it.config[SemanticsProperties.Text].joinToString() == text }.config[SemanticsActions.OnClick].action!!()
        idle()
    }
}
