package app.component

/**
 * The value type that RequestDispatcher's kind-6 component factory hands out. No served library
 * class could be matched to it, so it is kept as a plain open type with no members (none are called).
 */
open class ProvidedComponent
