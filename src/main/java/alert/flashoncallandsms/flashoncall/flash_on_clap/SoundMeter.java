/*
 * Wraps a MediaRecorder that records the microphone to /dev/null only to sample its peak
 * amplitude. start builds and starts the recorder once, stop releases it, and getAmplitude scales
 * the peak by the sensitivity divisor for the poll loop. From Android M, start and stop act only
 * while both the microphone and camera permissions are granted.
 */
package alert.flashoncallandsms.flashoncall.flash_on_clap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.IOException;

public class SoundMeter
{
	// ~ Instance fields
	// --------------------------------------------------------------------------------------------------------------

	private MediaRecorder recorder = null;
	private double lastLevel = 0;
	boolean enabled = false;
	/**
	 * Stored by start and read by stop's permission checks, so on Android M and later start must
	 * have run before stop.
	 */
	Context context;

	// ~ Methods
	// -------------------------------------------------------------------------------------------------------------------

	public void stop() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only when both permissions are granted
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				if (recorder != null) {
					try {
						// stop throws when nothing has been recorded yet; that is ignored so
						// release still frees the microphone.
						recorder.stop();
					}catch(RuntimeException r){
						//Do nothing
					}
					recorder.release();
					// Nulling lets a later start build a fresh recorder.
					recorder = null;
				}
			}
		}else{
			if (recorder != null) {
				try {
					recorder.stop();
				}catch(RuntimeException r){
					//Do nothing
				}
				recorder.release();
				recorder = null;
			}
		}
	}

	public void start(Context context)
	{
		this.context = context;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only when both permissions are granted
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// An existing recorder makes start a no-op, so repeated resumes reuse it.
				if (recorder == null) {
					recorder = new MediaRecorder();
					// MediaRecorder needs this order: source, then output format, then encoder and
					// output file, then prepare and start.
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile("/dev/null");
					try {
						recorder.prepare();
					} catch (IllegalStateException e) {
						recorder.start();
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						recorder.start();
						lastLevel = 0;
					}catch(Throwable e){
						e.printStackTrace();
						// If start fails, the recorder is released and nulled, so getAmplitude
						// reads 0 and a later start tries again.
						recorder.release();
						recorder = null;
					}
				}
			}
		}else{
			if (recorder == null) {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile("/dev/null");
				try {
					recorder.prepare();
				} catch (IllegalStateException e) {
					recorder.start();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					recorder.start();
					lastLevel = 0;
				}catch(Throwable e){
					e.printStackTrace();
					recorder.release();
					recorder = null;
				}
			}
		}
	}

	/**
	 * Returns 0 when no recorder exists, which never exceeds a positive threshold. The divisor
	 * falls back to 1300 when Sensitivity_settings.amplitudeDivisor is 0, and a larger divisor
	 * makes claps read lower. getMaxAmplitude returns the peak since its previous call.
	 */
	public double getAmplitude(){
		double amplitude = 0;
		if(recorder != null)
			amplitude = (recorder.getMaxAmplitude()/(Sensitivity_settings.amplitudeDivisor==0 ? 1300 : Sensitivity_settings.amplitudeDivisor));
		return amplitude;
	}
}
