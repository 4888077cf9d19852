package app.widget

/** Told of state changes of a view and of its panel. */
interface StateListener {
    fun onStateChanged(state: Int)
    fun onPanelStateChanged(state: Int)
}
