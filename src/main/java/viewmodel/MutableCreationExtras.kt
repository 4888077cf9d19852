package viewmodel

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.CreationExtras.Empty
import androidx.lifecycle.viewmodel.CreationExtras.Key

class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
) {
    // CreationExtras can be extended only inside the library (its constructor and map are internal):
    // the library's MutableCreationExtras holds the entries here and copies those of initialExtras.
    private val map = androidx.lifecycle.viewmodel.MutableCreationExtras(initialExtras)

    operator fun <T> get(key: Key<T>): T? {
        // Missing keys give null. The cast to T is unchecked.
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    operator fun <T> set(key: Key<T>, value: T?) {
        @Suppress("UNCHECKED_CAST")
        map[key] = value as T
    }
}
