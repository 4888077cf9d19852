package app.widget;

import android.view.animation.AnimationUtils;

/**
 * Speed ramp of one AutoScrollListener scroll: it ramps up over rampUpDuration after start(), and
 * after a stop (stopTime, stopValue, effectiveRampDown, set by AutoScrollListener) ramps down.
 * computeScrollDelta() turns the time since the last frame into pixel deltas.
 */
public final class ScrollAnimation
{
	public int rampUpDuration;
	public int rampDownDuration;
	public float targetVelocityX;
	public float targetVelocityY;
	public long startTime;
	public long deltaTime;
	public long stopTime;
	public float stopValue;
	public int effectiveRampDown;
	public int deltaX;
	public int deltaY;

	public final void start()
	{
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.stopTime = -1L;
		this.deltaTime = this.startTime;
		this.stopValue = 0.5f;
		this.deltaX = 0;
		this.deltaY = 0;
	}

	public final boolean isFinished()
	{
		return this.stopTime > 0
				&& AnimationUtils.currentAnimationTimeMillis() > this.stopTime + this.effectiveRampDown;
	}

	/** 0 before the start, up to 0.5 while ramping up, then from 1 - stopValue up to 1 while ramping down. */
	public final float getValueAt(long currentTime)
	{
		if (currentTime < this.startTime) return 0f;
		if (this.stopTime < 0 || currentTime < this.stopTime)
		{
			final long elapsedSinceStart = currentTime - this.startTime;
			return 0.5f * AutoScrollListener.clamp(elapsedSinceStart / (float) this.rampUpDuration, 0, 1);
		}
		final long elapsedSinceEnd = currentTime - this.stopTime;
		return (1 - this.stopValue) + this.stopValue
				* AutoScrollListener.clamp(elapsedSinceEnd / (float) this.effectiveRampDown, 0, 1);
	}

	public final void computeScrollDelta()
	{
		if (this.deltaTime == 0)
		{
			throw new RuntimeException("Cannot compute scroll delta before calling start()");
		}
		final long currentTime = AnimationUtils.currentAnimationTimeMillis();
		final float value = getValueAt(currentTime);
		// The scale rises from 0 to 1 at the middle of the ramp and falls back to 0 at its end.
		final float scale = -4 * value * value + 4 * value;
		final long elapsedSinceDelta = currentTime - this.deltaTime;
		this.deltaTime = currentTime;
		this.deltaX = (int) (elapsedSinceDelta * scale * this.targetVelocityX);
		this.deltaY = (int) (elapsedSinceDelta * scale * this.targetVelocityY);
	}
}
