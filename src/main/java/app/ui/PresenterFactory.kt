package app.ui

import androidx.lifecycle.V_2
import androidx.lifecycle.X_2
import app.network2.AppApi
import login.LoginViewModel

class PresenterFactory(
    private val repository: AppApi,
) : X_2 {

    /**
     * Every requested class gets a LoginViewModel built on the repository.
     */
    override fun <T : V_2> b(modelClass: Class<T>): T {
        return LoginViewModel(
            repository
        ) as T
    }
}
