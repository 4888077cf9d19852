package app.sources

/** A source a CompositeComponent is built on. */
interface SourceRef
