/*
 * TextWatcher that copies each edit of a login field into the state object of the holder's
 * binding. The holder's type decides which field the text goes to.
 */
package app.text

import android.text.Editable
import android.text.TextWatcher
import app.binding.HomeContentBindingImpl
import callback.ViewCallback
import app.log.DebugLog

class InputWatcher(val holder: ViewCallback?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    /**
     * Does nothing when holder is null or the binding has no state.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        holder?.let {
            // The binding must be a HomeContentBindingImpl, or the cast throws ClassCastException.
            val binding = it.binding as HomeContentBindingImpl
            // 1: user id field, 2: password field
            when (it.type) {
                1 -> {
                    binding.state?.let { viewModel ->
                        DebugLog.log()
                        viewModel.userId = s
                    }
                }

                2 -> {
                    binding.state?.setPassword(s)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
