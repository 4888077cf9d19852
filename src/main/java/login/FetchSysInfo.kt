/*
 * Fetches system info through the view model's api and reports it on sysInfoResultHolder as
 * Resources: LOADING first, then SUCCESS with the response data, or ERROR with the err_server
 * text.
 */
package login

import android.content.Context
import dralalia.app.R
import app.data.Resource
import app.data.Status

suspend fun fetchSysInfo(viewModel: LoginViewModel, ctx: Context) {
    viewModel.sysInfoResultHolder.postValue(Resource<Any>(Status.LOADING, null, null))
    try {
        val api = viewModel.api
        val res = api.getSysInfo()
        if (res.isSuccess) {
            viewModel.sysInfoResultHolder.postValue(
                Resource(
                    Status.SUCCESS, res.data, null
                )
            )
            // This early return makes sure the error is posted only after a failure.
            return
        }
    } catch (e: java.lang.Exception) {
    }
    // Reached on a failed response or a thrown exception. Both post the same server error.
    viewModel.sysInfoResultHolder.postValue(
        Resource<Any>(
            Status.ERROR, null,
            ctx.getString(R.string.err_server)
        )
    )
}
