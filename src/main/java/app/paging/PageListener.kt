package app.paging

/** Told while pages scroll: the first visible position and the offset into it. */
interface PageListener {
    fun onScrolled(position: Int, offset: Float)
}
