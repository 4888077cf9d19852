package app.component

import androidx.lifecycle.ViewModelProvider
import app.gms.ApiSource

/** A component built on one API source and a view-model provider. */
class SimpleComponent(val source: ApiSource, val store: ViewModelProvider)
