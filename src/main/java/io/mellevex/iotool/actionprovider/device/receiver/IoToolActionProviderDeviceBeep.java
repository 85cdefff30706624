/*
 * Generates a sine tone of clamped frequency and length as 16-bit mono PCM and plays it once
 * through a streaming AudioTrack. onActionReceived bounds the inputs, then playTone builds the
 * samples, shapes the start and end with linear fades, writes the bytes and releases the track.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceBeep extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		int freq = actionParameters.getInt("frequency");
		int duration = actionParameters.getInt("duration");
		
		// Clamps to 20 to 20000 Hz and 1 to 60 seconds, so missing keys read as 0 and become 20 Hz
		// and 1 s.
		if(freq<20)
			freq = 20;
		if(freq>20000)
			freq = 20000;
		
		if(duration<1)
			duration = 1;
		if(duration>60)
			duration = 60;
		
		playTone(freq, duration);
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "frequency", "duration" };
	}
	
	public void playTone(double freqOfTone, double duration) {                
	      int sampleRate = 44100;
	      
	      // The sample count is duration times 44100, rounded up, so 1 s gives 44100 samples and
	      // 88200 bytes at two per sample.
	      double dnumSamples = duration * sampleRate;
	      dnumSamples = Math.ceil(dnumSamples);
	      int numSamples = (int) dnumSamples;
	      double sample[] = new double[numSamples];
	      byte generatedSnd[] = new byte[2 * numSamples];
	      
	      for (int i = 0; i < numSamples; i++) {      // Fill the sample array
	          sample[i] = Math.sin(freqOfTone * 2 * Math.PI * i / (sampleRate));
	      }
	
	      // convert to 16 bit pcm sound array
	      // assumes the sample buffer is normalised.
	      int idx = 0;
	      int i = 0 ;
	      
	      // One twentieth of the samples fade in and the same number fade out, so 1 s gives 2205
	      // samples, or 50 ms, at each end; the clamped duration keeps ramp above zero for the
	      // divisions below.
	      int ramp = numSamples / 20 ;                                    // Amplitude ramp as a percent of sample count
	      
	      
	      for (i = 0; i< ramp; ++i) {                                     // Ramp amplitude up (to avoid clicks)
	         double dVal = sample[i];
	         // Ramp up to maximum
	         final short val = (short) ((dVal * Short.MAX_VALUE * i/ramp));
	         // in 16 bit wav PCM, first byte is the low order byte
	         generatedSnd[idx++] = (byte) (val & 0x00ff);
	         generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
	      }

	      
	      // Continues from where the fade-in stopped, because i is not reset.
	      for (i = i; i< numSamples - ramp; ++i) {                        // Max amplitude for most of the samples
	         double dVal = sample[i];
	         // scale to maximum amplitude
	         final short val = (short) ((dVal * Short.MAX_VALUE));
	         // in 16 bit wav PCM, first byte is the low order byte
	         generatedSnd[idx++] = (byte) (val & 0x00ff);
	         generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
	      }
	
	      
	      // The gain (numSamples-i)/ramp falls from 1 at the first faded sample to 1/ramp at the
	      // last.
	      for (i = i; i< numSamples; ++i) {                               // Ramp amplitude down
	         double dVal = sample[i];
	         // Ramp down to zero
	         final short val = (short) ((dVal * Short.MAX_VALUE * (numSamples-i)/ramp ));
	         // in 16 bit wav PCM, first byte is the low order byte
	         generatedSnd[idx++] = (byte) (val & 0x00ff);
	         generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
	      }
	
	      
	      AudioTrack audioTrack = null;                                   // Get audio track
	      try {
	          // The buffer is the minimum the platform reports for 44100 Hz mono 16-bit, and
	          // stream mode lets write push more data than that.
	          int minSize =AudioTrack.getMinBufferSize( sampleRate, AudioFormat.CHANNEL_OUT_MONO,
	                AudioFormat.ENCODING_PCM_16BIT);
	          audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, 
	                AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM );
	          
	          
	          audioTrack.play();                                          // Play the track
	          // Because write comes after play, the track plays the bytes as write queues them,
	          // and release follows only after write returns.
	          audioTrack.write(generatedSnd, 0, generatedSnd.length);     // Load the track
	
	      }
	      catch (Exception e){
	          e.printStackTrace();
	      }
	      
	      
	      if (audioTrack != null) audioTrack.release();                   // Track play done. Release track.
	
	    }
}
