package alert.flashoncallandsms.flashoncall.flash_on_call;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Blinks the camera flash on its own thread: on for onDelay ms, then off for offDelay ms. It
 * repeats blinkCount times, or endlessly when blinkCount is 0.
 */
public class FlashBlinker implements Runnable
{

	private volatile boolean stopRequested = false;

	//The number of blinks
	//0 for infinite
	private int blinkCount = 0;

	//The length of time between flashes in MS
	private int offDelay = 200;

	public int onDelay = 200;

	private Camera camera;

	public FlashBlinker(int onTime, int offTime, int times)
	{
		onDelay = onTime;
		offDelay = offTime;
		blinkCount = times;
	}

	public void setOffDelay(int newDelay)
	{
		offDelay = newDelay;
	}

	public boolean isRunning()
	{
		return !stopRequested;
	}

	/**
	 * Asks the blink loop to stop flashing
	 */
	public void requestStop()
	{
		stopRequested = true;
	}

	public void setOnDelay(int newDelay)
	{
		onDelay = newDelay;
	}

	/**
	 * Tells the thread that stopRequested is not yet true
	 */
	public void clearStop()
	{
		stopRequested = false;
	}

	/**
	 * Opens the camera and turns the flash on in torch mode
	 */
	public void turnOnFlash()
	{
		// The camera is opened for each blink and released in turnOffFlash, so the next open can
		// succeed.
		camera = Camera.open();
		try
		{
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
		} catch (RuntimeException e)
		{
			// A camera that takes no torch setting is released at once, so the next open can succeed.
			camera.release();
			camera = null;
			throw e;
		}

		try
		{
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException ignored)
		{
		}

		camera.startPreview();
	}

	public void turnOffFlash()
	{
		if (camera != null)
		{
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			camera.stopPreview();
			camera.release();

			camera = null;
		}
	}

	@Override
	public void run()
	{

		// The stop flag is reset here, so a stop requested before the thread starts is discarded.
		stopRequested = false;

		// If blink count is 0 loop forever
		if (blinkCount == 0)
		{
			while (true)
			{

				// In endless mode a stop only turns the flash off; the loop keeps running, and
				// clearStop resumes blinking.
				if (stopRequested)
				{
					turnOffFlash();
					SystemClock.sleep(offDelay);
					continue;
				}

				if (!stopRequested)
				{
					try
					{
						turnOnFlash();
						SystemClock.sleep(onDelay);
						turnOffFlash();

						SystemClock.sleep(offDelay);
					} catch (Exception ignored)
					{

					}
				}

			}
		} else
		{
			// Otherwise do the blink loop for blinkCount number of times
			int currentCount = 0;

			while (currentCount < blinkCount)
			{

				try
				{

					turnOnFlash();
					SystemClock.sleep(onDelay);
					turnOffFlash();
					SystemClock.sleep(offDelay);

					currentCount += 1;
				} catch (Exception e)
				{
					// In counted mode any failure ends the run, while endless mode ignores it and
					// tries the next blink.
					break;
				}


			}
			// A finished counted run is no longer running, so the next trigger can start it again.
			stopRequested = true;
		}

	}

}
