/*
 * Shows a full-screen help page from a bundled HTML asset in a WebView, with zoom and JavaScript
 * turned on. A back button clears Constants.isHelpAction, opens SettingActivity and closes this
 * screen. On pause it pauses the cocos2d director and the shared Constants.track, and marks
 * Constants.isPlay false. The track is paused only while it is playing and Constants.targetData[1]
 * is non-zero.
 */
package com.branevia.neptunecontrol;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.branevia.neptunecontrol.common.Constants;

import org.cocos2d.nodes.CCDirector;

public class Help2Activity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help2);
		
		// Takes the orientation from the shared Constants.reqOrientation, the same value
		// PlaneControlActivity applies.
		setRequestedOrientation(Constants.reqOrientation);
		
		Button aboutButton = (Button) findViewById(R.id.about_back_btn);
		aboutButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.isHelpAction = false;
				Intent intent = new Intent();
				intent.setClass(Help2Activity.this, SettingActivity.class);
				startActivity(intent);
				// Calling finish after startActivity drops this help page from the back stack, so
				// Back from SettingActivity does not return here.
				Help2Activity.this.finish();

			}
		});

		WebView wView = (WebView) findViewById(R.id.wv1);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setSupportZoom(true);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wView.loadUrl("file:///android_asset/index2.html");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CCDirector.sharedDirector().onPause();
		if (Constants.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
				&& Constants.targetData[1] != 0) {
			Constants.isPlay = false;
			Constants.track.pause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
