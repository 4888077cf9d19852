/*
 * Robolectric tests of SingleButtonDialog and TwoButtonDialog. The first test shows each dialog on
 * the activity the harness launches. It checks the message and button texts, the window width and
 * the button answers, and that each dialog dismisses when tapped. The second test inflates each
 * dialog with one view removed and checks which id the NullPointerException names. show idles the
 * main looper before handing back the dialog. missing puts a DroppingInflater into the fragment's
 * inflater field by reflection, so onCreateView runs without the fragment being added anywhere.
 */
package dralalia.app.widgets

import android.app.Dialog
import android.graphics.Point
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.dialog.SingleButtonDialog
import app.dialog.TwoButtonDialog
import dralalia.app.AppHarness
import dralalia.app.R
import dralalia.app.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppHarness() {

    private fun show(activity: MainActivity, dialog: DialogFragment): Dialog {
        dialog.show(activity.supportFragmentManager, "dlg")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // clicks within 1 s of the last are dropped
        // requireDialog throws if the dialog was never created, so a show that did not reach
        // onCreateDialog fails here rather than at a later assertion.
        return dialog.requireDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun dialogsShowTextsAnswerTheirButtonAndDismiss() {
        val activity = launch(null)
        val answers = mutableListOf<Int>()
        // Both dialogs must size their window to 90% of the display width, truncated. For example,
        // a 480-pixel-wide display expects 432.
        val size = Point().also { activity.windowManager.defaultDisplay.getSize(it) }

        val single = show(activity, SingleButtonDialog("Server busy", null) { answers += it })
        assertEquals("Server busy", single.text(R.id.dlg_message))
        // The second argument is null here, so the button keeps the OK text from the layout.
        assertEquals(activity.getString(R.string.ok), single.text(R.id.btn_second)) // null keeps the layout's
        assertEquals((size.x * 0.9).toInt(), single.window!!.attributes.width)
        single.findViewById<TextView>(R.id.btn_second).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(single.isShowing)

        // The arguments go in order: the message, the text for btn_second, the text for btn_first
        // (null keeps Cancel), then the answer callback.
        val two = show(activity, TwoButtonDialog("Update now?", "Update", null) { answers += it })
        assertEquals("Update now?", two.text(R.id.dlg_message))
        assertEquals("Update", two.text(R.id.btn_second))
        assertEquals(activity.getString(R.string.cancel), two.text(R.id.btn_first))
        assertEquals((size.x * 0.9).toInt(), two.window!!.attributes.width)
        two.findViewById<TextView>(R.id.btn_first).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(two.isShowing)

        val again = show(activity, TwoButtonDialog("Update now?", null, "Later") { answers += it })
        assertEquals("Later", again.text(R.id.btn_first))
        again.findViewById<TextView>(R.id.btn_second).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.isShowing)
        // The clicks reported 1, 1 and 0 in turn. The single dialog's btn_second gives 1, the
        // two-button dialog's btn_first gives 1 and its btn_second gives 0.
        assertEquals(listOf(1, 1, 0), answers)
    }

    /** The error of inflating the dialog's layout without `drop`. */
    private fun missing(dialog: DialogFragment, drop: Int): String? {
        // Fragment.getLayoutInflater returns this cached field when it is set, so the dialog uses
        // the DroppingInflater without being attached to a host.
        Fragment::class.java.getDeclaredField("mLayoutInflater").apply { isAccessible = true }
            .set(dialog, DroppingInflater(themed(), drop))
        // The result is the exception's message, or null if it has none.
        return assertThrows(NullPointerException::class.java) {
            dialog.onCreateView(dialog.layoutInflater, null, null)
        }.message
    }

    @Test
    fun aMissingViewIsNamedInLookupOrder() {
        val single = { SingleButtonDialog("m", null) {} }
        val two = { TwoButtonDialog("m", null, null) {} }
        // Each assertion builds a fresh dialog because missing overwrites that fragment's
        // inflater.
        for (make in listOf<() -> DialogFragment>(single, two)) {
            assertEquals("Missing required view with ID: dralalia.app:id/btn_first", missing(make(), R.id.btn_first))
            // the bar holds both buttons, the content the message
            assertEquals("Missing required view with ID: dralalia.app:id/btn_first", missing(make(), R.id.dlg_button_bar))
            // Removing the content also removes the message, yet the error names dlg_content, so
            // dlg_content is looked up before dlg_message. Likewise, removing the bar names
            // btn_first rather than the bar, so the bar's own id is not checked first.
            assertEquals("Missing required view with ID: dralalia.app:id/dlg_content", missing(make(), R.id.dlg_content))
            assertEquals("Missing required view with ID: dralalia.app:id/dlg_message", missing(make(), R.id.dlg_message))
        }
    }
}
