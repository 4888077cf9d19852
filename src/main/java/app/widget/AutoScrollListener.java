/*
 * Turns touches near the edges of a PopupListView into signed target scroll velocities and starts
 * a ScrollRunnable built with this listener. On down and move events, computeVelocity converts the
 * position on each axis into a speed, and canScrollInDirection checks that the list can still move
 * vertically that way. The first start after a press is posted after the tap timeout, and later
 * starts run at once. Up or cancel calls continueAnimation. onTouch returns false on every path,
 * so the touched view still handles the events.
 */
package app.widget;

import runnables.ScrollRunnable;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import lists.PopupListView;

public final class AutoScrollListener implements View.OnTouchListener
{
	/**
	 * Read once when the class loads; it sets mDelayMs, the delay before the first scroll start
	 * after a press.
	 */
	public static final int tapTimeout   = ViewConfiguration.getTapTimeout();
	public final ScrollAnimation animation = new ScrollAnimation();
	public boolean mPressed;
	public boolean mNeedsCancel;
	public boolean mNeedsReset;
	public boolean mAnimating;
	/**
	 * Created on first need and reused for later starts.
	 */
	public ScrollRunnable mRunnable;
	public final int mDelayMs  = tapTimeout;
	/**
	 * Fraction of the view size per axis that forms the edge zone; it is 0.2 after construction.
	 */
	public final float[] mRelativeVelocity = new float[]{0, 0};
	public final float[] mMaxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
	public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
	/**
	 * Multiplied by the list size in computeVelocity to scale the speed.
	 */
	public final float[] mAcceleration   = new float[]{0, 0};
	/**
	 * Defaults to false and nothing in this class sets it, so onTouch ignores events until other
	 * code enables it.
	 */
	public boolean mEnabled;
	public final float[] mMinScrollVelocity = new float[]{0, 0};
	public final float[] mMaxScrollVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
	public final ListView listView;
	public final PopupListView scrollable;
	// 0 and 1: edge zones inside the view, 2: outside of it
	public final int edge = 1;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public AutoScrollListener(PopupListView view)
	{
		this.animation.startTime = Long.MIN_VALUE;
		this.animation.stopTime  = -1L;
		this.animation.deltaTime = 0L;
		final float density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest whole value. With density 2.0 the
		// maximum gives 3150, then 3.15 after dividing by 1000; the 315 minimum gives 630, then
		// 0.63.
		final int trueMaxScrollSpeed = (int) ((1575 * density + 0.5f));
		final float maxScrollVelocity = trueMaxScrollSpeed / (float) 1000;
		this.mMaxScrollVelocity[0] = maxScrollVelocity;
		this.mMaxScrollVelocity[1] = maxScrollVelocity;
		final int trueMinScrollSpeed = (int) ((315 * density + 0.5f));
		final float minScrollVelocity = trueMinScrollSpeed / (float) 1000;
		this.mMinScrollVelocity[0] = minScrollVelocity;
		this.mMinScrollVelocity[1] = minScrollVelocity;
		this.mMaxVelocity[0]      = Float.MAX_VALUE;
		this.mMaxVelocity[1]      = Float.MAX_VALUE;
		this.mRelativeVelocity[0] = 0.2f;
		this.mRelativeVelocity[1] = 0.2f;
		this.mAcceleration[0]     = 0.001f;
		this.mAcceleration[1]     = 0.001f;
		this.animation.rampUpDuration = 500;
		this.animation.rampDownDuration = 500;
		this.listView = view;
		this.scrollable = view;
	}

	public static float clamp(float value, float min, float max)
	{
		if (value > max) return max;
		if (value < min) return min;
		return value;
	}

	/**
	 * Returns a signed speed for the axis (0 is x, 1 is y). viewSize is the view size on that axis
	 * and listSize the list size.
	 */
	public final float computeVelocity(int axis, float coordinate, float viewSize, float listSize)
	{
		// The edge zone is 20% of viewSize, so a 500 px view gets a 100 px zone. mMaxVelocity is
		// unbounded, so only the zero floor applies.
		final float maxVelocity = clamp(this.mRelativeVelocity[axis] * viewSize, 0, this.mMaxVelocity[axis]);
		// Each edge distance becomes a 0..1 strength, and their difference gives the sign.
		// Example: viewSize 500, zone 100, coordinate 20 gives 0.8 and 0, so diff is -0.8.
		// AccelerateInterpolator squares it to 0.64, giving -0.64.
		final float thisDistance  = computeInterpolation(coordinate, maxVelocity);
		final float otherDistance = computeInterpolation(viewSize - coordinate, maxVelocity);
		final float diff = otherDistance - thisDistance;
		float value;
		if (diff < 0)
		{
			value = -this.interpolator.getInterpolation(-diff);
			value = clamp(value, -1, 1);
		}
		else if (diff > 0)
		{
			value = this.interpolator.getInterpolation(diff);
			value = clamp(value, -1, 1);
		}
		else
		{
			value = 0;
		}
		// A touch outside both edge zones returns 0 here, so the minimum speed floor applies only
		// inside a zone.
		if (value == 0) return 0;
		final float acceleration = this.mAcceleration[axis];
		final float scrollVelocity = this.mMinScrollVelocity[axis];
		final float maxScrollVelocity = this.mMaxScrollVelocity[axis];
		// Continuing the example with listSize 500: delta is 0.5 and value is -0.32. Its magnitude
		// is raised to the 0.63 floor, so the result is -0.63 with the sign kept.
		final float delta = acceleration * listSize;
		if (value > 0)
		{
			value *= delta;
			return clamp(value, scrollVelocity, maxScrollVelocity);
		}
		value *= delta;
		return -clamp(-value, scrollVelocity, maxScrollVelocity);
	}

	/**
	 * Returns 1 at the edge, falling linearly to 0 at maxVelocity pixels in; maxVelocity is the
	 * zone size that computeVelocity passes in.
	 */
	public final float computeInterpolation(float coordinate, float maxVelocity)
	{
		if (maxVelocity == 0) return 0;
		switch (this.edge)
		{
			case 0:
			case 1:
				if (coordinate < maxVelocity)
				{
					if (coordinate >= 0) return 1 - coordinate / maxVelocity;
					// A negative coordinate, past the edge, counts as full strength only while
					// mAnimating is set.
					if (this.mAnimating && this.edge == 1) return 1;
				}
				return 0;
			case 2:
				if (coordinate < 0) return coordinate / -maxVelocity;
				return 0;
			default: return 0;
		}
	}

	public final void continueAnimation()
	{
		// mNeedsCancel is set when a scroll starts, so a release after a start clears mAnimating
		// instead of recording a ramp-down.
		if (this.mNeedsCancel)
		{
			this.mAnimating = false;
		}
		else
		{
			final ScrollAnimation anim = this.animation;
			final long time = AnimationUtils.currentAnimationTimeMillis();
			// Elapsed time since startTime, kept within 0 to rampDownDuration; 800 ms after the
			// start with the 500 ms ramp gives 500.
			int timeUsed = (int)(time - anim.startTime);
			if(timeUsed > anim.rampDownDuration) timeUsed = anim.rampDownDuration;
			else if(timeUsed < 0) timeUsed = 0;
			anim.effectiveRampDown = timeUsed;
			// Stores the animation value at this moment together with the time it was taken.
			anim.stopValue = anim.getValueAt(time);
			anim.stopTime = time;
		}
	}
	
	public final boolean canScrollInDirection()
	{
		final ScrollAnimation anim = this.animation;
		// Dividing by the absolute value gives the sign as 1 or -1. For 0, float division yields
		// NaN, which casts to 0, so no vertical target returns false.
		final int direction = (int) (anim.targetVelocityY / Math.abs(anim.targetVelocityY));
		if (direction == 0)
		{
			return false;
		}
		final PopupListView list = this.scrollable;
		final int count = list.getCount();
		final int childCount = list.getChildCount();
		if(count == 0) return false;
		final int firstPos = list.getFirstVisiblePosition();
		if (direction > 0)
		{
			// lastPos is one past the last visible position. Example: first 10 with 8 children
			// gives 18, which is below a count of 20, so rows remain below.
			int lastPos = childCount + firstPos;
			if (lastPos < count) return true;
			final View last = list.getChildAt(childCount - 1);
			// When all rows are shown, scrolling down is still possible if the last child extends
			// below the list's height.
			if(last.getBottom() > list.getHeight()) return true;
		}
		else if (direction < 0)
		{
			if (firstPos > 0) return true;
			final View first = list.getChildAt(0);
			return first.getTop() < 0;
		}
		return false;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		if (!this.mEnabled) return false;
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				continueAnimation();
				break;
			case MotionEvent.ACTION_DOWN:
				this.mPressed    = true;
				this.mNeedsReset = false;
			// ACTION_DOWN falls through to here, so a press both resets the flags and computes
			// velocities.
			case MotionEvent.ACTION_MOVE:
				// The touched view's size sets the edge zone, while the list's size scales the
				// speed.
				float x = computeVelocity(0, event.getX(), view.getWidth(), this.listView.getWidth());
				float y = computeVelocity(1, event.getY(), view.getHeight(), this.listView.getHeight());
				this.animation.targetVelocityX = x;
				this.animation.targetVelocityY = y;
				// Starts only when not already animating and the list can move in the target
				// direction.
				if(!this.mAnimating && canScrollInDirection())
				{
					if (this.mRunnable == null) this.mRunnable = new ScrollRunnable(5, this);
					this.mAnimating = true;
					this.mNeedsCancel  = true;
					// After a press mNeedsReset is false, so the first start is posted after
					// mDelayMs. Once it is set, later starts in the same gesture run at once.
					if (!this.mNeedsReset && this.mDelayMs > 0)
					{
						this.listView.postOnAnimationDelayed(this.mRunnable, this.mDelayMs);
					}
					else
					{
						this.mRunnable.run();
					}
					this.mNeedsReset = true;
				}
				break;
		}
		return false;
	}
}
