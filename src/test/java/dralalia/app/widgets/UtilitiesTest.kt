/*
 * Robolectric tests for app helpers that run without the activity harness. They cover JsonUtils
 * reading and writing, font and colour spans built by SpannableBuilder, the debounced click
 * extension, emoji-aware deletion, clipboard pasting, AutoScrollListener on a PopupListView, and
 * Parcelable round trips of a saved state, an intent sender request and the REST models. idle
 * moves the main looper's clock forward by a set number of milliseconds. The click and auto-scroll
 * tests use it to cross their time limits.
 */
package dralalia.app.widgets

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.IntentSender
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.Selection
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.AbsSavedState
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.core.view.ContentInfoCompat
import androidx.emoji2.text.EmojiMetadata
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiSpan
import app.data.JsonUtils
import app.ext.setClick
import app.font.FontFamilySpan
import app.intentsender.IntentSenderRequest
import app.util.AppFactory
import app.widget.AutoScrollListener
import app.widget.HorizontalScrollSavedState
import app.widget.TextReceiveContentListener
import com.google.gson.JsonSyntaxException
import dralalia.app.rest.model.common.OrderCupon
import dralalia.app.rest.model.common.OrderData
import dralalia.app.rest.model.common.OrderValue
import dralalia.app.rest.model.common.PushData
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.rest.model.req.LoginReq
import lists.PopupListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    /**
     * The getter reads the application anew on each use, so it always refers to the current test's
     * instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun jsonUtilsReadsAndWritesSerializedNames() {
        // The snake_case keys map to fields through their serialized names, for example push_img
        // to pushImg. hasLink is true once a link is present.
        val push = JsonUtils.fromJson(PushData::class.java, """{"push_img":"p.png","link":"/m"}""")
        assertEquals("p.png", push.pushImg)
        assertTrue(push.hasLink())
        // Blank input yields null instead of an exception.
        assertNull(JsonUtils.fromJson(PushData::class.java, "  "))
        assertThrows(JsonSyntaxException::class.java) { JsonUtils.fromJson(PushData::class.java, "{\"title\":") }
        // Two objects in a row throw, so the whole input must be a single JSON value.
        assertThrows(JsonSyntaxException::class.java) { JsonUtils.fromJson(PushData::class.java, "{} {}") }
        assertEquals(5, JsonUtils.fromJson(Int::class.javaPrimitiveType!!, "5"))
        assertEquals(true, JsonUtils.fromJson(Boolean::class.javaPrimitiveType!!, "true"))
        // udid is null and is left out of the output. login_type "D" appears without being passed,
        // so it comes from LoginReq itself.
        assertEquals("""{"user_id":"latte77","password":"milk2024","login_type":"D","push_token":"tok"}""",
            JsonUtils.toJson(LoginReq("latte77", "milk2024", udid = null, pushToken = "tok")))
    }

    @Test
    fun spannableBuilderWithFontFamilySpanFakesMissingStyles() {
        val bold = Typeface.createFromAsset(app.assets, "NanumSquareOTF_acB.otf")
        val regular = Typeface.createFromAsset(app.assets, "NanumSquareOTF_acR.otf")
        val color = ForegroundColorSpan(0x123456)
        // Each append adds its text and records one span entry, with the start offset and the
        // styles in the order given. "Title" is 5 characters, so the entries start at 0 and 5, and
        // the colour is the second style of the second entry.
        val built = spannable.SpannableBuilder(11).append("Title", FontFamilySpan(bold)).append(" body", FontFamilySpan(regular), color)
        assertEquals("Title body", built.text.toString())
        assertEquals(listOf(0, 5), built.spans.map { it.start })
        assertSame(color, built.spans[1].styles[1])

        // Each paint starts from the default typeface in the requested style, then goes through
        // either the draw or the measure path of the span.
        fun paint(style: Int, span: FontFamilySpan, draw: Boolean = true) = TextPaint().apply {
            typeface = Typeface.create(Typeface.DEFAULT, style)
            if (draw) span.updateDrawState(this) else span.updateMeasureState(this)
        }
        // The regular face covers neither bold nor italic. Bold is therefore faked, italic becomes
        // a skew of -0.25, and the paint's typeface is replaced with the regular face.
        paint(Typeface.BOLD_ITALIC, FontFamilySpan(regular)).let {
            assertTrue(it.isFakeBoldText); assertEquals(-0.25f, it.textSkewX, 0f); assertSame(regular, it.typeface)
        }
        // The bold face already covers bold, so only italic is faked, and the measure path behaves
        // the same as the draw path.
        paint(Typeface.BOLD_ITALIC, FontFamilySpan(bold), draw = false).let {
            assertFalse(it.isFakeBoldText); assertEquals(-0.25f, it.textSkewX, 0f)
        }
        // A normal request fakes nothing and leaves the skew at 0.
        paint(Typeface.NORMAL, FontFamilySpan(bold)).let {
            assertFalse(it.isFakeBoldText); assertEquals(0f, it.textSkewX, 0f); assertSame(bold, it.typeface)
        }
        TextPaint().apply { FontFamilySpan(bold).updateDrawState(this) }.let { // a new paint has no typeface
            assertFalse(it.isFakeBoldText); assertSame(bold, it.typeface)
        }
    }

    @Test
    fun safeClickDropsClicksWithinASecond() {
        var clicks = 0
        val view = View(app).apply { setClick { clicks++ } }
        idle(5000) // a device is up for longer than that
        // Two clicks at the same moment count once.
        view.performClick(); view.performClick()
        idle(999); view.performClick()
        assertEquals(1, clicks)
        // The limit counts from the last click that was accepted, not from dropped ones. The click
        // at 1000 ms counts even though one was dropped 1 ms earlier, and 999 ms is still too
        // soon.
        idle(1); view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun deleteSurroundingCodePointsRemovesWholeEmojiSpans() {
        // The metadata is built by reflection with no repository only so that a TypefaceEmojiSpan
        // can exist. Nothing here draws it.
        val metadata = EmojiMetadata::class.java.getDeclaredConstructor(MetadataRepo::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(null, 0)
        // The text is "ab", one surrogate pair and "cd", six chars in all. The emoji span covers
        // chars 2 to 4, and the cursor is placed at the given index.
        fun text(cursor: Int, span: Boolean = true) = SpannableStringBuilder("ab\uD83D\uDE00cd").apply {
            if (span) setSpan(TypefaceEmojiSpan(metadata), 2, 4, 0)
            Selection.setSelection(this, cursor)
        }
        val ic = BaseInputConnection(View(app), true)
        // chars: touching the emoji deletes it whole
        text(4).let { assertTrue(AppFactory.deleteSurroundingCodePoints(ic, it, 1, 0, false)); assertEquals("abcd", "$it") }
        // Asking for 9 chars before the cursor removes only the 2 that exist. The one char after
        // touches the emoji, so the whole pair goes as well, leaving "cd".
        text(2).let { assertTrue(AppFactory.deleteSurroundingCodePoints(ic, it, 9, 1, false)); assertEquals("cd", "$it") }
        // code points: the pair counts as one
        text(4).let { assertTrue(AppFactory.deleteSurroundingCodePoints(ic, it, 1, 1, true)); assertEquals("abd", "$it") }
        // cursor inside the pair, or no emoji span: nothing
        text(3).let { assertFalse(AppFactory.deleteSurroundingCodePoints(ic, it, 1, 0, true)); assertEquals(6, it.length) }
        text(4, span = false).let { assertFalse(AppFactory.deleteSurroundingCodePoints(ic, it, 1, 1, false)); assertEquals(6, it.length) }
    }

    @Test
    fun pastedItemsGoInPlainOrStyledOnNewLines() {
        // The clip holds two items: "X" in bold and a plain "Y".
        val styled = SpannableString("X").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 1, 0) }
        val clip = ClipData.newPlainText("l", styled).apply { addItem(ClipData.Item("Y")) }
        val listener = TextReceiveContentListener()
        // Each paste goes into a fresh field holding "ab" with the cursor at 1, so the items land
        // between "a" and "b".
        fun paste(source: Int, flags: Int) = EditText(app).also {
            it.setText("ab"); it.setSelection(1)
            val payload = ContentInfoCompat.Builder(clip, source).setFlags(flags).build()
            val rest = listener.onReceiveContent(it, payload)
            // Content from the input method is handed back unconsumed. Any other source is
            // consumed in full and null comes back.
            if (source == ContentInfoCompat.SOURCE_INPUT_METHOD) assertSame(payload, rest) else assertNull(rest)
        }
        fun bold(et: EditText) = et.text.getSpans(0, et.length(), StyleSpan::class.java).size
        // The items are joined with a newline and inserted at the cursor, and the bold span on "X"
        // survives.
        paste(ContentInfoCompat.SOURCE_CLIPBOARD, 0).let { assertEquals("aX\nYb", "${it.text}"); assertEquals(1, bold(it)) }
        // The plain-text flag keeps the same text but drops every style span.
        paste(ContentInfoCompat.SOURCE_CLIPBOARD, ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT)
            .let { assertEquals("aX\nYb", "${it.text}"); assertEquals(0, bold(it)) }
        paste(ContentInfoCompat.SOURCE_INPUT_METHOD, 0).let { assertEquals("ab", "${it.text}") }
    }

    @Test
    fun autoScrollListenerScrollsNearTheEdgesAfterATapTimeout() {
        val density = Resources.getSystem().displayMetrics.density
        // The dp values become pixels, rounded, and are then divided by 1000. At density 1.0, for
        // example, 1575 becomes 1.575 and 315 becomes 0.315.
        val max = (1575 * density + 0.5f).toInt() / 1000f
        val min = (315 * density + 0.5f).toInt() / 1000f
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = PopupListView(activity)
        // 200 rows make the list far taller than the screen, so it can scroll down from the top.
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, (1..200).map { "item $it" })
        activity.setContentView(list)
        // Idling lets layout run, so the list has a height and visible children before touches use
        // list.height.
        idle(100)
        val l = AutoScrollListener(list)
        // full speed at the edges (up < 0), the minimum just inside a zone, none mid-view
        assertEquals(-max, l.computeVelocity(1, 0f, 500f, 5000f), 1e-6f)
        assertEquals(max, l.computeVelocity(1, 500f, 500f, 5000f), 1e-6f)
        assertEquals(-min, l.computeVelocity(1, 95f, 500f, 5000f), 1e-6f)
        assertEquals(0f, l.computeVelocity(1, 250f, 500f, 5000f), 0f)
        // The same negative input gives 0 while idle but 1 while mAnimating is set. The flag is
        // cleared again because the touch checks below expect it to start false.
        assertEquals(0.75f, l.computeInterpolation(25f, 100f), 1e-6f)
        assertEquals(0f, l.computeInterpolation(-10f, 100f), 0f)
        l.mAnimating = true
        assertEquals(1f, l.computeInterpolation(-10f, 100f), 0f)
        l.mAnimating = false
        // at the top only down scrolls
        for ((v, can) in listOf(1f to true, -1f to false, 0f to false)) {
            l.animation.targetVelocityY = v
            assertEquals(can, l.canScrollInDirection())
        }

        // The touch is 2 pixels above the bottom edge, inside the lower zone. onTouch returns
        // false in each case here, so the list still gets the event.
        assertFalse(l.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, list.height - 2f, 0)))
        assertFalse(l.mAnimating) // not enabled
        l.mEnabled = true
        // A 16 ms frame delay lets choreographer frames, and the scroll steps they drive, run as
        // idle moves the clock forward.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        assertFalse(l.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, list.height - 2f, 0)))
        assertTrue(l.mAnimating)
        idle(AutoScrollListener.tapTimeout - 20L)
        assertEquals(Long.MIN_VALUE, l.animation.startTime) // not started within the tap timeout
        // After the tap timeout the animation starts and scrolls the list away from its first row.
        idle(800)
        assertTrue(list.firstVisiblePosition > 0)
        // Lifting the finger stops the animation, and it winds down within the next 800 ms.
        l.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, list.height - 2f, 0))
        idle(800)
        assertFalse(l.mAnimating)
        // With an empty adapter, even a downward target cannot scroll.
        list.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
        l.animation.targetVelocityY = 1f
        assertFalse(l.canScrollInDirection()) // an empty list
    }

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Writing leaves the parcel positioned at its end, so the position is reset to 0 before
        // reading. Without this the creator would read past the data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelsRoundTrip() {
        // The empty super state lets the saved state be built and written without a real view.
        val saved = HorizontalScrollSavedState(AbsSavedState.EMPTY_STATE).apply { scrollPosition = 420 }
        assertEquals(420, roundTrip(saved, HorizontalScrollSavedState.CREATOR).scrollPosition)

        val sender = IntentSender(Binder()) // Robolectric's PendingIntent has no binder
        roundTrip(IntentSenderRequest(sender, Intent("fill"), 3, 1), IntentSenderRequest.CREATOR).let {
            assertEquals(sender, it.intentSender); assertEquals("fill", it.intent!!.action)
            assertEquals(3, it.flagsMask); assertEquals(1, it.flagsValues)
        }
        // A null fill-in intent must come back as null rather than as an empty intent.
        assertNull(roundTrip(IntentSenderRequest(sender, null, 0, 0), IntentSenderRequest.CREATOR).intent)

        val order = OrderValue().apply {
            storeCode = "S1"; payMethod = "card"; orderMenuCoupon = listOf(OrderCupon().apply { smartOrderMenuId = "m" })
        }
        val script = ScriptData().apply { key = "ORDER_POST"; callbackFunc = "cb"; phoneNumber = "010"; value = order; type = "POST" }
        roundTrip(script, ScriptData.CREATOR).let {
            // The value read back is a new OrderValue, so its text inside string() is replaced
            // with the original's before comparing. Every other field must then match exactly.
            assertEquals(script.string(), it.string().replace("value=${it.value}", "value=$order"))
            assertEquals("S1", it.value!!.storeCode); assertEquals("card", it.value!!.payMethod)
            assertTrue(it.value!!.orderMenuCoupon.isEmpty()) // coupons are not written
            // isPost is true for the type "POST".
            assertTrue(it.isPost())
        }
        roundTrip(OrderData().apply { value = order; link = "/pay"; type = "post"; redirectUrl = "/" }, OrderData.CREATOR).let {
            assertEquals("S1", it.value!!.storeCode); assertEquals("/pay", it.link); assertEquals("/", it.redirectUrl)
        }
        roundTrip(OrderCupon().apply { smartOrderMenuId = "m"; userCouponIds = listOf("c") }, OrderCupon.CREATOR).let {
            // userCouponIds is not written either, so it comes back empty.
            assertEquals("m", it.smartOrderMenuId); assertTrue(it.userCouponIds.isEmpty())
        }
        val push = PushData().apply { title = "Hi"; body = "Sale"; pushImg = "p.png"; pushType = "1"; orderNumInSore = "7"; link = "/menu" }
        roundTrip(push, PushData.CREATOR).let {
            assertEquals(listOf("Hi", "Sale", "p.png", "1", "7"), listOf(it.title, it.body, it.pushImg, it.pushType, it.orderNumInSore))
            assertNull(it.link) // not written
        }
        val login = LoginReq("dralalia01", "coffee1234", udid = null, pushToken = "tok")
        // The check compares with equals, so every field, including the null udid, must come
        // through unchanged.
        assertEquals(login, roundTrip(login, LoginReq.CREATOR))
    }
}
