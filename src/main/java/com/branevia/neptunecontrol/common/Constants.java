/*
 * Holds process-wide mutable flags, shared byte buffers, counters and one AudioTrack and one
 * AudioRecord in static fields that other classes read and write directly, with no locking. The
 * audio objects are built when the class is first touched, so the first access to any flag also
 * creates them.
 */
package com.branevia.neptunecontrol.common;

import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;

public class Constants {

	public static boolean isOK = false;
	/**
	 * false & isOK is false whatever isOK holds, so isPlay, isRecord and isPlayBack all start
	 * false.
	 */
	public static boolean isPlay = false & isOK;
	public static boolean isPlayMode1 = false;
	public static boolean isPlayMode2 = true;
	public static boolean isPlayMode3 = true;
	public static boolean isRecord = false & isOK;
	public static boolean isStart = false;
	public static boolean isPlayBack = false & isOK;
	public static boolean isSettingAction = false;
	public static boolean isHelpAction = false;
	public static boolean step1_state = false;
	public static boolean step2_state = false;
	public static boolean isIdle1 = true;
	public static boolean isIdle2 = true;
	public static boolean isIdle3 = true;
	public static byte[] buffer0;
	public static byte[] buffer1;
	public static byte[] buffer2;
	public static byte[] targetData;
	public static int progress = 0;
	public static int counter = 0;
	/** Set to 1 once the throttle has passed the idle height. */
	public static int takeOffState = 0;
	public static final String fileSuffix = "WAC";
	/**
	 * Resolved once at class initialization; saveFilePath appends audioControl/ to it.
	 */
	public static final String APP_ROOT_PATH = Environment
			.getExternalStorageDirectory().toString().trim() + "/";
	public static final String saveFilePath = APP_ROOT_PATH + "audioControl/";
	public static int reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	// 启用DEBUG输出
	public static final Boolean DEBUG = false;

	// 录音参数
	static int frequence = 22100;
	static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Static fields initialize in textual order, so frequence and the two formats must stay above
	 * this call, or it would see zeros.
	 */
	static int bufferSize = AudioTrack.getMinBufferSize(frequence,
			channelConfig, audioEncoding);
	public static AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
			frequence, channelConfig, audioEncoding, bufferSize,
			AudioTrack.MODE_STREAM);
	public static AudioRecord record = new AudioRecord(
			MediaRecorder.AudioSource.CAMCORDER, 44100, channelConfig, audioEncoding,
			bufferSize);
}
