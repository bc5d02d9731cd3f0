/*
 * Shows a full-screen page with no title bar, held to the orientation in Constants.reqOrientation.
 * It loads the bundled index.html into a WebView, and its back button finishes the activity, so
 * whatever activity lies beneath comes back into view.
 */
package com.branevia.neptunecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.branevia.neptunecontrol.common.Constants;

/**
 * Full-screen help page for the detection dialog. Back returns to PlaneControlActivity, where the
 * dialog is still open.
 */
public class HelpActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the window refuses the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);

		setRequestedOrientation(Constants.reqOrientation);

		Button aboutButton = (Button) findViewById(R.id.about_back_btn);
		aboutButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});

		WebView wView = (WebView) findViewById(R.id.wv1);
		wView.loadUrl("file:///android_asset/index.html");
	}
}
