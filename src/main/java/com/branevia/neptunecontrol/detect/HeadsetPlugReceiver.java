/*
 * Reacts to a broadcast carrying an int extra named state by first sending message 11 to
 * PlaneControlActivity.controlHandler. For state 0 it clears step1_state, sends a message with
 * arg1 6 to ControlLayer.channelChooseHandler and sends 4 to controlHandler; state 1 sends 5.
 */
package com.branevia.neptunecontrol.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.branevia.neptunecontrol.ControlLayer;
import com.branevia.neptunecontrol.PlaneControlActivity;
import com.branevia.neptunecontrol.common.Constants;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	private static final String TAG = "HeadsetPlugReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the extra nothing is sent; a value other than 0 or 1 sends only 11.
		if (intent.hasExtra("state")) {
			PlaneControlActivity.controlHandler.sendEmptyMessage(11);
			if (intent.getIntExtra("state", 0) == 0) {
				Constants.step1_state = false;

				Message msg = new Message();
				msg.arg1 = 6;
				ControlLayer.channelChooseHandler.sendMessage(msg);

				PlaneControlActivity.controlHandler.sendEmptyMessage(4);
			} else if (intent.getIntExtra("state", 0) == 1) {
				PlaneControlActivity.controlHandler.sendEmptyMessage(5);
			}
		}
	}
}
