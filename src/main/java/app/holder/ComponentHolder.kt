package app.holder

/** What a SimpleComponent is made from: its source and its store. */
class ComponentHolder(val source: Any?, val store: Any?)
