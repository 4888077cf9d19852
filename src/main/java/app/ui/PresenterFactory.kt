package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.AppApi
import login.LoginViewModel
import androidx.lifecycle.ViewModelProvider.Factory as X_2

class PresenterFactory(
    private val repository: AppApi,
) : X_2 {

    /**
     * Every requested class gets a LoginViewModel built on the repository.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(
            repository
        ) as T
    }
}
