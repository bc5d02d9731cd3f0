/*
 * Shows a splash screen while the tone samples are loaded and the sender thread is started, then
 * switches to PlaneControlActivity. onCreate creates the sender thread and starts a loader thread,
 * which reads assets 0.wav to 2.wav into Constants.buffer0 to buffer2 and then starts the sender.
 * Meanwhile the main-thread handler chain posts a delayed runnable, which sends a delayed message
 * whose handler opens the control screen and finishes this one.
 */
package com.branevia.neptunecontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.branevia.neptunecontrol.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StartActivity extends Activity {
	Handler myHandler;
	Runnable myRunnable, getByteRunnable;
	public static Handler startHandler;

	public StartActivity() {
		// This handler runs on the main thread. A message with arg1 1 is the signal from
		// myRunnable to open PlaneControlActivity and close the splash.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 == 1) {
					Intent myIntent = new Intent();
					myIntent.setClass(StartActivity.this,
							PlaneControlActivity.class);
					startActivity(myIntent);
					finish();
				}
			}
		};

		myRunnable = new Runnable() {
			public void run() {
				Message msg = myHandler.obtainMessage();
				msg.arg1 = 1;
				// Together with the 2000 ms post delay in onCreate, the switch comes about 4 s after
				// onCreate, and the main thread stays free in between.
				myHandler.sendMessageDelayed(msg, 2000);
			}
		};

		getByteRunnable = new Runnable() {
			public void run() {
				getFileBytes();
				// The sender starts only after getFileBytes returns, so its first frame uses the
				// buffers just loaded.
				sendDataThread.start();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 无标题栏,全屏

		setContentView(R.layout.connection);
		// getByteThread fills Constants.buffer0 to buffer2, which the sender thread writes out in
		// every frame, and then starts sendDataThread.
		sendDataThread = new Thread(new SendDataThread());
		getByteThread = new Thread(getByteRunnable);
		getByteThread.start();

		myHandler.postDelayed(myRunnable, 2000);
	}

	private void getFileBytes() {
		AssetManager asset = getAssets();// 用于读取assets下的文件
		// Asset i.wav goes to Constants.buffer i for i = 0, 1 and 2. An IOException ends the loop
		// and leaves later buffers as they were, and the sender is still started afterwards.
		for (int i = 0; i < 3; i++) {
			try {
				InputStream inputStream = asset.open(i + ".wav");
				byte[] audio = readFileBytes(inputStream);
				switch (i) {
				case 0:
					Constants.buffer0 = audio;
					break;
				case 1:
					Constants.buffer1 = audio;
					break;
				case 2:
					Constants.buffer2 = audio;
					break;
				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/** 读取整个流, 跳过开头的44字节(第一块) */
	private byte[] readFileBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[44];
			int index = 0;
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				// The first read, at most 44 bytes, is dropped, and each later chunk is copied
				// whole with its actual length.
				if (index == 0) {
					index++;
					continue;
				}
				outputStream.write(buffer, 0, len);
				index++;
			}
			return outputStream.toByteArray();
		} finally {
			// Both streams are closed even when a read throws, so this method owns the stream it
			// is given.
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public Thread sendDataThread, getByteThread;

	final int MENU_CLIENT = Menu.FIRST;
	final int MENU_SETTING = Menu.FIRST + 1;

	public static final String SETTING = "settingData";
	public static final String OPENAUDIO = "audio";
	public static final String OPENGRAPHIC = "graphic";
	public static final String OPENDEBUG = "debug";
	public static final String IP = "ip";
	public static final String PORT = "port";

}
