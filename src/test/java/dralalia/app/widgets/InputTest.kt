/*
 * Checks ClickActionListener with the codes 0, 2, 3 and 4 against a fragment and three controller
 * interfaces. A local broadcast receiver shows that code 0 takes the back path, and a shared
 * counter tallies update() calls from the field and password controllers. The second test types
 * into the login fields of the home screen and reads the values back from HomeFragment's view
 * model.
 */
package dralalia.app.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.input.ActionController
import app.input.InputFieldController
import app.input.PasswordToggleController
import app.ui.listener.ClickActionListener
import dralalia.app.AppHarness
import dralalia.app.R
import dralalia.app.ui.frag.extra.TutorialFragment
import dralalia.app.ui.frag.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InputTest : AppHarness() {

    @Test
    fun clickActionListenerTypes() {
        val activity = launch(null)
        val backs = mutableListOf<String?>()
        // The receiver collects the action of every local "onBackPressed" broadcast on the
        // application, which is the only visible effect of code 0.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { backs += i.action }
        }, IntentFilter("onBackPressed"))
        val tutorial = TutorialFragment()
        activity.supportFragmentManager.beginTransaction().add(tutorial, "tutorial").commitNow()
        ClickActionListener(0, tutorial).onClick(null) // back, as the activity handles it
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so the receiver
        // has run only after this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onBackPressed"), backs)

        var updates = 0
        val field = EditText(activity).apply { setText("dralalia01") }
        // Code 2 on an InputFieldController clears its editText. The view passed to onClick is the
        // same field.
        ClickActionListener(2, object : InputFieldController {
            override val editText = field
            override fun update() { updates++ }
        }).onClick(field)
        assertEquals("", field.text.toString())

        var runs = 0
        ClickActionListener(3, object : ActionController { override fun execute() { runs++ } }).onClick(null)
        assertEquals(1, runs)

        // The selection is set to 4 so the toggle can be shown to keep the cursor where it was.
        val password = EditText(activity).apply {
            setText("coffee1234"); transformationMethod = PasswordTransformationMethod.getInstance(); setSelection(4)
        }
        val toggle = ClickActionListener(4, object : PasswordToggleController {
            override val passwordField = password
            override fun update() { updates++ }
        })
        // The first click removes the password transformation so the text shows in full, and the
        // cursor stays at 4. The second click puts a PasswordTransformationMethod back.
        toggle.onClick(password)
        assertNull(password.transformationMethod)
        assertEquals(4, password.selectionEnd)
        toggle.onClick(password)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        // Three update() calls in all come from the field clear and the two toggle clicks
        // together.
        assertEquals(3, updates)
    }

    @Test
    fun typedLoginTextReachesTheViewModel() {
        val activity = launchToHome(null)
        val home = top(activity) as HomeFragment
        // setText alone must reach the view model, so the fields' text watchers must already be
        // bound by the time launchToHome returns.
        activity.findViewById<EditText>(R.id.login_id_input).setText("dralalia01")
        activity.findViewById<EditText>(R.id.login_password_input).setText("coffee1234")
        assertEquals("dralalia01", home.dralaLiaViewModel.userId.toString())
        assertEquals("coffee1234", String(home.dralaLiaViewModel.password))
    }
}
