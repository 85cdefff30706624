/*
 * Plays the video file named by the FILENAME_EXTRA string in a VideoView with a playback
 * controller, starting at once.
 */
package io.mellevex.iotool.actionprovider.device;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import io.mellevex.iotool.library.base.SensorUtils;

public class VideoPlayActivity extends Activity {

    @Override
	protected void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setResult(RESULT_CANCELED);
    	getWindow().setFormat(PixelFormat.TRANSLUCENT);	
    	VideoView videoHolder = new VideoView(this);
    	videoHolder.setMediaController(new MediaController(this));
    	// The path is the one IoToolActionProviderDevicePlayVideo puts under this key.
    	videoHolder.setVideoPath(getIntent().getStringExtra("FILENAME_EXTRA"));
    	setContentView(videoHolder);    	
    	// Focus lets the view and its controller take key events.
    	videoHolder.requestFocus();
    	videoHolder.start();
    	
    }

    @Override
	public void onAttachedToWindow(){
    	super.onAttachedToWindow();
    	SensorUtils.setupWindow(this);
    }

}
