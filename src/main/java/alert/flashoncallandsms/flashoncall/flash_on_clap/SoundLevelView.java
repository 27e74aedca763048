/*
 * Draws the microphone level as a row of bars, green below the threshold and red at or above it,
 * and redraws only when the level or threshold changes.
 */
package alert.flashoncallandsms.flashoncall.flash_on_clap;

import alert.flashoncallandsms.flashoncall.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("Instantiatable")
class SoundLevelView extends View
{


	public SoundLevelView(final Context context, final AttributeSet att)
	{
		super(context, att);
		this.greenBar = context.getResources().getDrawable(R.drawable.greenbar);
		this.redBar = context.getResources().getDrawable(R.drawable.redbar);
		barWidth = greenBar.getIntrinsicWidth();
		setMinimumWidth(barWidth);
		barHeight = greenBar.getIntrinsicHeight();
		setMinimumHeight(barHeight);
		paint = new Paint();
		paint.setColor(Color.DKGRAY);
	}

	private int threshold = 0;
	private int level = 0;
	private Drawable greenBar;
	private Drawable redBar;
	private int barHeight;
	private int barWidth;
	private Paint paint;

	public void setLevelAndThreshold(final int theLevel, final int theThreshold)
	{
		// Skipping equal values avoids an invalidate on every 200 ms poll when nothing changed.
		if (theLevel == level && theThreshold == threshold)
			return;

		level = theLevel;
		threshold = theThreshold;
		this.invalidate();
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		// Fill with the background
		canvas.drawPaint(paint);

		for (int i = 0; i <= level; i++)
		{
			Drawable bar;
			if (i < threshold)
				bar = greenBar;
			else
				// red bar
				bar = redBar;

			// Each bar spans two widths, from (i-1) to (i+1), so neighbours overlap; with level 12
			// and threshold 10, indices 0 to 9 draw green and 10 to 12 red.
			bar.setBounds((i - 1) * barWidth, 0, (i + 1) * barWidth, barHeight);
			bar.draw(canvas);
		}

	}
}
