package viewmodel

import creator.ModelCreator
import kotlin.reflect.KClass

/**
 * This class consists of the class and its corresponding initializer, which
 * would create the view model using [MutableCreationExtras].
 *
 */
class Initializer(
    val clazz: KClass<*>,
    val initializer: ModelCreator
)
