package app.component

/** A part a CompositeComponent is built from. */
interface ComponentPart
