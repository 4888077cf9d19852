package app.component

import androidx.lifecycle.ViewModelProvider
import app.sources.SourceRef

/** A component built on four sources, two parts and a view-model provider. */
class CompositeComponent(
    val primarySource: SourceRef,
    val secondarySource: SourceRef,
    val tertiarySource: SourceRef,
    val extraSource: SourceRef,
    val firstPart: ComponentPart,
    val secondPart: ComponentPart,
    val provider: ViewModelProvider
)
