package runnables;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.widget.AutoScrollListener;
import app.widget.ScrollAnimation;

/**
 * One frame of an AutoScrollListener scroll (kind 5, as the listener passes it). The first frame
 * starts the ramp and cancels the list's own touch handling; each frame scrolls the list by the
 * ramp's delta and posts the next, until the ramp has finished or the list cannot scroll further.
 */
public final class ScrollRunnable implements Runnable
{
	public final int kind;
	public final AutoScrollListener listener;

	public ScrollRunnable(int kind, AutoScrollListener listener)
	{
		this.kind = kind;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		final AutoScrollListener l = this.listener;
		if (!l.mAnimating) return;
		final ScrollAnimation a = l.animation;
		if (l.mNeedsCancel)
		{
			l.mNeedsCancel = false;
			a.start();
			final long now = SystemClock.uptimeMillis();
			final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			l.listView.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (a.isFinished() || !l.canScrollInDirection())
		{
			l.mAnimating = false;
			return;
		}
		a.computeScrollDelta();
		l.listView.scrollListBy(a.deltaY);
		l.listView.postOnAnimation(this);
	}
}
