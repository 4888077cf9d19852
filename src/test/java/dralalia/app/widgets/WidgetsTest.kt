/*
 * themed() and DroppingInflater are shared with DialogsTest. DroppingInflater inflates with the
 * base context's ordinary inflater and then removes one view by id, so a test can make a required
 * view missing. WidgetsTest checks three things: the Dk text widgets load one of eight font assets
 * from the font_style attribute or from setType, SnsButton's binding takes its image from the
 * layout and needs sns_img, and DkWebView appends to its user agent and releases touches to its
 * parent only at a horizontal edge.
 */
package dralalia.app.widgets

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.font.FontType
import com.google.android.material.textfield.TextInputEditText
import dralalia.app.R
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkEditText
import dralalia.app.ui.widget.DkTextView
import dralalia.app.ui.widget.DkWebView
import dralalia.app.ui.widget.SnsButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's theme over the application, as the activities have it. */
internal fun themed(): Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

/** Inflates as `base` does, less the view `drop`. */
internal class DroppingInflater(private val base: Context, private val drop: Int) : LayoutInflater(base) {
    // Clones keep the same dropped id, so inflaters derived for other contexts drop it too.
    override fun cloneInContext(newContext: Context) = DroppingInflater(newContext, drop)
    // Inflation goes through from(base) rather than this inflater, so a context that returns a
    // DroppingInflater as its inflater service does not recurse. LayoutInflater's two-argument
    // inflate calls this three-argument form, so both paths drop the view.
    override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        from(base).inflate(resource, root, attachToRoot).also { v ->
            v.findViewById<View>(drop)?.let { (it.parent as ViewGroup).removeView(it) }
        }
}

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /** 0-3: a regular asset, 4-7: a bold one (DejaVu Sans Mono copies); else `inherited`. */
    private fun assertFont(view: TextView, style: Int, inherited: Typeface?) {
        // Styles outside 0..7 must leave the widget with the typeface its plain counterpart has.
        if (style !in 0..7) return assertEquals(inherited, view.typeface)
        assertNotEquals(inherited, view.typeface)
        // Equal widths for "i" and "W" show a monospaced asset was loaded, since the default
        // typeface is proportional.
        assertEquals(view.paint.measureText("i"), view.paint.measureText("W"), 0f)
        assertEquals(if (style >= 4) Typeface.BOLD else Typeface.NORMAL, view.typeface.style)
    }

    @Test
    fun fontStyleAttributeAndSetTypeLoadTheEightAssets() {
        val c = themed()
        // The default typefaces of the plain widget kinds, in the same order as the Dk widgets
        // checked against them.
        val plain = listOf(AppCompatTextView(c), AppCompatButton(c), TextInputEditText(c)).map { it.typeface }
        // The loop includes 8 so that one value outside the asset range is covered.
        for (style in 0..8) {
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.font_style, "$style").build()
            listOf(DkTextView(c, attrs), DkButton(c, attrs), DkEditText(c, attrs))
                .forEachIndexed { i, w -> assertFont(w, style, plain[i]) }
        }
        val tv = DkTextView(c, Robolectric.buildAttributeSet().build())
        val btn = DkButton(c, null)
        val et = DkEditText(c, null)
        for (w in listOf(tv, btn, et)) assertFont(w, 0, null) // no attribute: style 0
        val setters = listOf<(FontType?) -> Unit>(tv::setType, btn::setType, et::setType)
        // The assertions pass each FontType's ordinal as the style, so the enum's order has to
        // match the asset order of font_style.
        for (type in FontType.values()) {
            setters.forEach { it(type) }
            listOf(tv, btn, et).forEachIndexed { i, w -> assertFont(w, type.ordinal, plain[i]) }
        }
        // Each setType rejects null with NotImplementedError.
        setters.forEach { set -> assertThrows(NotImplementedError::class.java) { set(null) } }

        // the app's own layout: the header title has font_style 4, the id field none
        val login = LayoutInflater.from(c).inflate(R.layout.inc_login, null)
        // The header title uses font_style 4, so it must get the bold asset.
        assertFont(login.findViewById(R.id.header_title), 4, null)
        assertFont(login.findViewById(R.id.login_id_input), 0, null)
    }

    @Test
    fun snsButtonShowsItsImageAndNeedsSnsImg() {
        val c = themed()
        val login = LayoutInflater.from(c).inflate(R.layout.inc_login, null)
        val sns = login.findViewById<SnsButton>(R.id.res_0x7f0a003c_browse_image_back)
        // A button inflated from the layout has an image, but one built in code with no attributes
        // has none, so the image comes from the layout's attributes.
        assertNotNull(sns.binding.snsImg.drawable)
        assertNull(SnsButton(c, null).binding.snsImg.drawable)

        // This context returns a DroppingInflater for the inflater service. As a result, SnsButton
        // inflates its own content without sns_img.
        val noImage = object : ContextWrapper(c) {
            override fun getSystemService(name: String): Any? =
                if (name == Context.LAYOUT_INFLATER_SERVICE) DroppingInflater(c, R.id.sns_img) else super.getSystemService(name)
        }
        // The constructor throws, so SnsButton builds its binding while being constructed and
        // requires sns_img.
        val e = assertThrows(NullPointerException::class.java) { SnsButton(noImage, null) }
        assertEquals("Missing required view with ID: dralalia.app:id/sns_img", e.message)
    }

    @Test
    fun webViewAppendsUserAgentAndHoldsTouchesUntilAHorizontalEdge() {
        // Holds the last value the web view asked of its parent, or null before any request.
        var disallowed: Boolean? = null
        val parent = object : FrameLayout(themed()) {
            override fun requestDisallowInterceptTouchEvent(disallow: Boolean) {
                disallowed = disallow
                super.requestDisallowInterceptTouchEvent(disallow)
            }
        }
        // The web view is inflated into the recording parent so that its disallow requests reach
        // the override above.
        LayoutInflater.from(parent.context).inflate(R.layout.at_webview, parent, true)
        val web = parent.findViewById<DkWebView>(R.id.wv_main)
        val agent = web.settings.userAgentString
        web.setPutStringUserAgent("DralaliaApp")
        // The added text is joined to the existing user agent with a single space.
        assertEquals("$agent DralaliaApp", web.settings.userAgentString)

        // A touch down asks the parent not to intercept, so the web view keeps the gesture.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(true, disallowed)
        val overScrolled = DkWebView::class.java.getDeclaredMethod("onOverScrolled",
            Int::class.java, Int::class.java, Boolean::class.java, Boolean::class.java).apply { isAccessible = true }
        // The arguments follow onOverScrolled(scrollX, scrollY, clampedX, clampedY). Clamping only
        // vertically keeps the parent shut out.
        overScrolled.invoke(web, 0, 40, false, true)
        assertEquals(true, disallowed)
        // Clamping horizontally releases the parent, so it can take the rest of a sideways swipe.
        overScrolled.invoke(web, 40, 0, true, false)
        assertEquals(false, disallowed)
    }
}
