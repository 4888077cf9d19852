package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * This class consists of the class and its corresponding initializer, which
 * would create the view model using [MutableCreationExtras].
 *
 */
class Initializer(
    val clazz: KClass<*>,
    val initializer: CreationExtras.() -> ViewModel
)
