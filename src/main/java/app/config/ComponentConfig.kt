package app.config

/** What a CompositeComponent is made from. */
class ComponentConfig(
    val primarySource: Any?,
    val firstPart: Any?,
    val secondPart: Any?,
    val secondarySource: Any?,
    val tertiarySource: Any?,
    val extraSource: Any?,
    val provider: Any?
)
