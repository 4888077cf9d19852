package app.font

/**
 * Type of DkWebView.onScrollChangeListener; that property keeps no value, so nothing calls into it.
 */
interface ScrollChangeListener
