/*
 * Turns the shared Constants.targetData array into a frame of audio tones and writes it to
 * Constants.track over and over on its own thread. The constructor sets isStart and builds a new
 * 11-byte targetData, so it must run before other code reads that array. Each pass of run has
 * shiftIntercept map the bits to three prepared sample buffers, then has getAudioFile write them
 * out and wait 35 ms.
 */
package com.branevia.neptunecontrol;

import com.branevia.neptunecontrol.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class SendDataThread implements Runnable {

	/**
	 * 发送数据间隔时间
	 */
	private int sendInterval = 20;
	private long lastSendTime;// 上一次发送数据的时间
	/**
	 * 播放的次数（导弹轨道和声音的同步）
	 */
	private int playTimes = 0;

	public SendDataThread() {
		Constants.isStart = true;
		Constants.targetData = new byte[11];
		Constants.targetData[0] = 0;
		// Byte 8 sends only its lowest bit, so setting it to 1 makes that slot a buffer1 tone.
		Constants.targetData[8] = 1;
	}

	public void run() {
		try {
			while (Constants.isStart) {
				getAudioFile(shiftIntercept(Constants.targetData));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把音频数据写入Constants.track，isPlay时开始播放，然后暂停35毫秒
	 */
	private void getAudioFile(List<byte[]> list) {
		for (byte[] buffer : list) {
			// The frame's buffers are written in order, and play is called after each write while
			// isPlay holds; otherwise the track only fills.
			Constants.track.write(buffer, 0, buffer.length);
			if (Constants.isPlay) {
				Constants.track.play();
			}
		}

		try {
			Thread.sleep(35);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 两段起始音, 然后把targetData前10个字节按各自的位数逐位编码成音频(1为buffer1, 0为buffer0),
	 * 接着一位校验, 最后是结束位buffer0
	 */
	private List<byte[]> shiftIntercept(byte[] bytes) {
		List<byte[]> list = new ArrayList<byte[]>();
		int x = 0, ones = 0;

		list.add(Constants.buffer2);
		list.add(Constants.buffer2);

		// Only bytes 0 to 9 are sent, so index 10 is never encoded. Each case sets the highest bit
		// sent for that byte, counting down to bit 0: byte 1 sends 6 bits and byte 3 sends 4,
		// giving 24 data bits and 28 buffers per frame.
		for (int i = 0; i < Constants.targetData.length - 1; i++) {
			switch (i) {
			case 0:
				x = 1;
				break;
			case 1:
				x = 5;
				break;
			case 2:
				x = 0;
				break;
			case 3:
				x = 3;
				break;
			case 4:
				x = 0;
				break;
			case 5:
				x = 2;
				break;
			case 6:
				x = 0;
				break;
			case 7:
				x = 3;
				break;
			case 8:
				x = 0;
				break;
			case 9:
				x = 0;
				break;
			default:
				break;
			}
			Byte b = Byte.valueOf(Constants.targetData[i]);
			for (int j = x; j >= 0; j--) {
				int h = getBitByPos(b, j);
				if (h == 1) {
					list.add(Constants.buffer1);
					ones++;
				} else if (h == 0) {
					list.add(Constants.buffer0);
				}
			}
		}
		// This is even parity, so the added bit makes the count of buffer1 tones even: 3 ones add
		// buffer1, and 4 ones add buffer0.
		if (ones % 2 == 0) {
			list.add(Constants.buffer0);
		} else {
			list.add(Constants.buffer1);
		}
		list.add(Constants.buffer0);
		return list;
	}

	/**
	 * 这个方法是实现查看一个8位整型（targetByte）在任何位置（位置参数:targetPos）上的值,
	 * 实现的方法是把该值右移相应的位数然后再和00000001进行与运算,
	 * 这样，其他的位与0进行的与运算都等于0，只留下该位的值
	 */
	private int getBitByPos(Byte targetByte, int targetPos) {
		// A negative byte fills with sign bits when shifted, but the 0x01 mask still isolates the
		// wanted bit. Positions outside 0 to 7 match no case and return -1, and shiftIntercept
		// adds nothing for that.
		int valueOfTargetPos = -1;
		if ((targetPos >= 0) || (targetPos < 8)) {
			switch (targetPos) {
			case 0:
				valueOfTargetPos = targetByte & 0x01;
				break;
			case 1:
				valueOfTargetPos = targetByte >> 1 & 0x01;
				break;
			case 2:
				valueOfTargetPos = targetByte >> 2 & 0x01;
				break;
			case 3:
				valueOfTargetPos = targetByte >> 3 & 0x01;
				break;
			case 4:
				valueOfTargetPos = targetByte >> 4 & 0x01;
				break;
			case 5:
				valueOfTargetPos = targetByte >> 5 & 0x01;
				break;
			case 6:
				valueOfTargetPos = targetByte >> 6 & 0x01;
				break;
			case 7:
				valueOfTargetPos = targetByte >> 7 & 0x01;
				break;
			}
			return valueOfTargetPos;
		} else {
			return -1;
		}
	}

}
