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
		if (!listener.mAnimating) return;
		final ScrollAnimation animation = listener.animation;
		if (listener.mNeedsCancel)
		{
			listener.mNeedsCancel = false;
			animation.start();
			final long now = SystemClock.uptimeMillis();
			final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			listener.listView.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (animation.isFinished() || !listener.canScrollInDirection())
		{
			listener.mAnimating = false;
			return;
		}
		animation.computeScrollDelta();
		listener.listView.scrollListBy(animation.deltaY);
		listener.listView.postOnAnimation(this);
	}
}
