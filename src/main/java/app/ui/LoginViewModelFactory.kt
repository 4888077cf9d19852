/*
 * Returns a new LoginViewModel over the given AppApi whatever class is requested. The unchecked
 * cast leaves any type mismatch to the caller.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.AppApi
import login.LoginViewModel

class LoginViewModelFactory(
    private val repository: AppApi,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(
            repository
        ) as T
    }
}
