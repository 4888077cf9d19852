/*
 * Runnable that shows or hides HomeFragment's main web view, then blanks the view model's user ID
 * and password and clears the input fields.
 */
package app.ui.callback

import android.view.View
import dralalia.app.R
import dralalia.app.ui.frag.home.HomeFragment

class HomeVisibilityTask(
    private val homeFragment: HomeFragment,
    private val visible: Boolean
) : Runnable {

    override fun run() {
        homeFragment.findView(R.id.wv_main)?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
        val viewModel = homeFragment.dralaLiaViewModel
        viewModel.userId = ""
        viewModel.password = CharArray(0)
        homeFragment.clearInputs()
    }
}
