package spannable

/**
 * Collects text segments and, for each one, the spans it should carry and the offset where it
 * starts in the whole text; the caller copies the spans onto a Spannable.
 */
class SpannableBuilder(capacity: Int) {
    val text = StringBuilder(capacity)
    val spans = ArrayList<Span>()

    fun append(text: CharSequence, vararg styles: Any): SpannableBuilder {
        spans.add(Span(text, this.text.length, styles))
        this.text.append(text)
        return this
    }

    class Span(val text: CharSequence, val start: Int, val styles: Array<out Any>)
}
