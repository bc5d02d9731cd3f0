/*
 * Supplies four image items and makes items 1 to 3 act as toggle buttons. getView draws an arrow
 * at position 0, and at positions 1 to 3 it draws a play or record icon chosen by
 * Constants.isPlayMode1 to 3, renumbering each ImageView to its position. A click on one of those
 * views reads that id and flips the matching Constants.isIdle flag. It then either starts
 * myRunnable, which keeps sending progress messages to PlaneControlActivity.controlHandler, or
 * sends message 6. All state lives in Constants statics, so the adapter and the activity's handler
 * share it.
 */
package com.branevia.neptunecontrol.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branevia.neptunecontrol.PlaneControlActivity;
import com.branevia.neptunecontrol.R;
import com.branevia.neptunecontrol.common.Constants;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Only the array length is used here: it fixes the item count at 4.
	 */
	private static int[] ids = {
			R.drawable.basic_button,
			R.drawable.basic_button,
			R.drawable.basic_button,
			R.drawable.basic_button };

	// 定义布局中创建的ImageView
	private ImageView myImageView;

	public ImageAdapter(Context context) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * 总共几张图片
	 */
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than an item object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据位置动态改变imageView的图片
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d("getView(int position, View convertView, ViewGroup parent)",
				"begin");

		// A recycled row is reused; only a null convertView is inflated. The row keeps its
		// ImageView as its tag, because the view's id is changed to its position below.
		if (convertView == null) {
			// 创建view
			convertView = mInflater.inflate(R.layout.image_item, null);
			convertView.setTag(convertView.findViewById(R.id.imgView));
		}
		// 创建ImageView
		ImageView imageView = (ImageView) convertView.getTag();

		// 改变背景图片
		switch (position) {
		case 0:

			imageView.setImageResource(R.drawable.arrow_up);

			break;
		case 1:

			if (Constants.isPlayMode1) {
				imageView.setImageResource(R.drawable.play_icon0);
			} else {
				imageView.setImageResource(R.drawable.record_icon0);
			}

			// The id becomes 1, 2 or 3, which MyImageViewListener switches on to tell the buttons
			// apart.
			imageView.setId(position);

			break;
		case 2:

			if (Constants.isPlayMode2) {
				imageView.setImageResource(R.drawable.play_icon0);
			} else {
				imageView.setImageResource(R.drawable.record_icon0);
			}

			imageView.setId(position);

			break;
		case 3:

			if (Constants.isPlayMode3) {
				imageView.setImageResource(R.drawable.play_icon0);
			} else {
				imageView.setImageResource(R.drawable.record_icon0);
			}
			imageView.setId(position);

			break;
		default:
			break;
		}

		// Only positions 1 to 3 attach a new click listener on each bind.
		if (position != 0) {
			imageView.setOnClickListener(new MyImageViewListener());
		}
		// Returning false leaves the long press unconsumed, so Android still delivers the click
		// when the finger lifts.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Log.e("setOnLongClickListener>>>>>>>>>>>>>>>>>>", "begin");
				return false;
			}
		});

		Log.e("8888888888888888888888", "end" + position);

		return convertView;
	}

	/**
	 * Adds 10 to Constants.progress, sends message 3 with the new value in arg1, then reposts
	 * itself 100 ms later on the same handler. Starting from 0 it sends 10, then 20, then 30 at
	 * 100 ms steps, and it keeps running until something removes it from controlHandler.
	 */
	Runnable myRunnable = new Runnable() {

		public void run() {

			Constants.progress += 10;

			Log.e("run()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
					Constants.progress + "begin");

			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = Constants.progress;

			Log.d("Runnable  myRunnable = new Runnable()", "begin");

			PlaneControlActivity.controlHandler.sendMessage(msg);

			PlaneControlActivity.controlHandler.postDelayed(myRunnable, 100);

		}
	};

	class MyImageViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Log.d("MyImageViewListener", "begin");
			// findViewById on a view returns the view itself when its own id matches, so
			// myImageView is the clicked view v.
			myImageView = (ImageView) v.findViewById(v.getId());

			// Ids 1 to 3 come from getView; any other id falls to default and changes nothing.
			switch (v.getId()) {
			case 1:

				// When idle, show stop, set isRecord and start the progress runnable; otherwise
				// restore the icon and send message 6 with arg1 1.
				if (Constants.isIdle1) {
					myImageView.setImageResource(R.drawable.stop_icon0);

					Constants.isIdle1 = false;
					Constants.isRecord = true;
					Constants.isPlayBack = false;

					PlaneControlActivity.controlHandler.post(myRunnable);
					
					
				} else {

					// Only in play mode are isRecord and isPlayBack cleared; in record mode they
					// keep their values while the icon returns to record.
					if (Constants.isPlayMode1) {
						myImageView.setImageResource(R.drawable.play_icon0);

						Constants.isRecord = false;
						Constants.isPlayBack = false;
					} else {
						myImageView.setImageResource(R.drawable.record_icon0);
					}

					Constants.isIdle1 = true;

					Message msg = new Message();
					msg.what = 6;
					msg.arg1 = 1;

					PlaneControlActivity.controlHandler.sendMessage(msg);
				}

				break;
			case 2:

				// Same toggle as case 1, driven by isIdle2 and isPlayMode2.
				if (Constants.isIdle2) {
					myImageView.setImageResource(R.drawable.stop_icon0);

					Constants.isIdle2 = false;
					Constants.isRecord = true;
					Constants.isPlayBack = false;

					PlaneControlActivity.controlHandler.post(myRunnable);
				} else {

					if (Constants.isPlayMode2) {
						myImageView.setImageResource(R.drawable.play_icon0);

						Constants.isRecord = false;
						Constants.isPlayBack = false;
						
					} else {
						myImageView.setImageResource(R.drawable.record_icon0);
					}

					Constants.isIdle2 = true;

					Message msg = new Message();
					msg.what = 6;
					msg.arg1 = 1;

					PlaneControlActivity.controlHandler.sendMessage(msg);
				}

				break;
			case 3:

				// Same toggle again for item 3, with isIdle3 and isPlayMode3.
				if (Constants.isIdle3) {
					myImageView.setImageResource(R.drawable.stop_icon0);

					Constants.isIdle3 = false;
					Constants.isRecord = true;
					Constants.isPlayBack = false;

					PlaneControlActivity.controlHandler.post(myRunnable);
				} else {

					if (Constants.isPlayMode3) {
						myImageView.setImageResource(R.drawable.play_icon0);

						Constants.isRecord = false;
						Constants.isPlayBack = false;
					} else {
						myImageView.setImageResource(R.drawable.record_icon0);
					}

					Constants.isIdle3 = true;

					Message msg = new Message();
					msg.what = 6;
					msg.arg1 = 1;

					PlaneControlActivity.controlHandler.sendMessage(msg);
				}

				break;
			default:
				break;
			}

			Log.e("555555555555555555555555", "end" + v.getId());
		}
	}
}
