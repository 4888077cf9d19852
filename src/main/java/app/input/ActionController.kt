package app.input

/** An action that ClickActionListener (type 3) runs on click. */
interface ActionController {
    fun execute()
}
