package app.gms

/** Source of an API that a SimpleComponent is built on. */
interface ApiSource
