package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Creates view models with the [Initializer] registered for the requested class.
 */
class ViewModelFactory(vararg initializers: Initializer) :
    ViewModelProvider.Factory {
    /**
     * Set of initializers that would produce instances of specific view models.
     */
    private val initializers: Array<out Initializer>

    init {
        this.initializers = initializers
    }

    /**
     * Creates a new instance of the given [Class].
     *
     * The first initializer registered for the class creates the view model from [extras].
     *
     * @param modelClass a [Class] whose instance is requested
     * @param extras an instance of [MutableCreationExtras].
     * @return a newly created view model
     * @throws IllegalArgumentException if no initializer creates the class
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val kclazz: KClass<*> = modelClass.kotlin
        // Classes are compared by KClass equality, and find stops at the first match, so later
        // initializers for the same class are never used.
        val initializer: Initializer? = initializers.find { it.clazz == kclazz }
        // A missing initializer yields null, which requireNotNull turns into
        // IllegalArgumentException.
        val viewModel = initializer?.initializer?.invoke(extras) as T?
        requireNotNull(viewModel) { "No initializer set for given class ${kclazz.qualifiedName}" }
        return viewModel
    }

}
