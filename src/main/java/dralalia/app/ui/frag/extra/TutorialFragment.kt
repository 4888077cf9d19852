/*
 * Closes itself when its text view is tapped by popping the parent fragment manager's back stack,
 * returning to the previous screen.
 */
package dralalia.app.ui.frag.extra

import app.binding.TextBinding
import dralalia.app.R
import app.ui.BaseFragment
import android.view.View

class TutorialFragment : BaseFragment<TextBinding>() {

    override fun getLayoutId() = R.layout.fr_tutorial
    override fun onRootViewReady(rootView: View) {
        dataBinding?.textView?.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }
}
