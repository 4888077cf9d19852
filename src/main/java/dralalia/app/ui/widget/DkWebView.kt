package dralalia.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import app.font.ScrollChangeListener

class DkWebView : WebView {
    // ^ REGION: Fields
    // * 스크롤 변경 리스너 (값을 보관하지 않는다)
    var onScrollChangeListener: ScrollChangeListener?
        get() = null
        set(value) {}
    // * END REGION: Fields

    // ^ REGION: Constructor
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    // * END REGION: Constructor

    // ^ REGION: Override onTouchEvent
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every touch stops ancestors from intercepting, so a scrolling parent cannot take the
        // gesture from the page.
        requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(event)
    }
    // * END REGION: Override onTouchEvent

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }

    // ^ REGION: Override onOverScrolled
    // 가로 끝에 닿으면 부모가 다시 터치를 가로챌 수 있게 한다
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (clampedX) {
            // Only a horizontal edge releases the parent. The next touch event blocks it again.
            requestDisallowInterceptTouchEvent(false)
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }
    // * END REGION: Override onOverScrolled

    fun setPutStringUserAgent(value: String) {
        val userAgent = this.settings.userAgentString
        // This appends after a single space and never replaces. For example, "UA" with "X" gives
        // "UA X", and a second call appends again.
        this.settings.userAgentString = "$userAgent $value"
    }

}
