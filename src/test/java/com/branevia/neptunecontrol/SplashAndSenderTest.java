/*
 * Checks the splash screen and the tone sender under Robolectric. The launch test waits for
 * StartActivity's loader thread, compares the three tone buffers with the asset WAVs past their
 * headers, and checks that the control screen is started. The frame tests run SendDataThread with
 * marker tones while a ShadowAudioTrack listener collects what it writes, then decode those bytes
 * into a tone string.
 */
package com.branevia.neptunecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;

import com.branevia.neptunecontrol.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SplashAndSenderTest {
	/** One byte per tone, repeated over a 16-bit stereo frame, so the written bytes spell the tones. */
	private static final byte[] ZERO = { 0, 0, 0, 0 }, ONE = { 1, 1, 1, 1 }, START = { 2, 2, 2, 2 };

	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void stopSender() {
		// Clears isStart after every test, so a sender thread that a failed test left running
		// leaves its loop.
		Constants.isStart = false;
	}

	@Test
	public void launchLoadsTheTonesStartsTheSenderAndOpensTheControlScreen() throws Exception {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The wait is bounded, so a hung loader makes the asserts below fail instead of hanging
		// the run.
		splash.getByteThread.join(5000);
		assertArrayEquals(tone("0.wav"), Constants.buffer0);
		assertArrayEquals(tone("1.wav"), Constants.buffer1);
		assertArrayEquals(tone("2.wav"), Constants.buffer2);
		assertTrue("sender runs once the tones are in", splash.sendDataThread.isAlive());

		App.idle(4000);
		assertEquals(PlaneControlActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Constants.isStart = false;
		splash.sendDataThread.join(2000);
	}

	@Test
	public void frameIsTwoStartTonesTheBitsAtTheirWidthsAParityBitAndAnEndBit() throws Exception {
		// widths 2,6,1,4,1,3,1,4,1,1; wider values keep only their low bits
		byte[] data = { 2, 45, 1, 9, 0, 13, 1, 6, 0, 1, 0 };
		// These are 24 bits. With two start tones, a parity bit and an end bit, a frame is 28
		// tones, which is the 28 the helper reads.
		String bits = "10" + "101101" + "1" + "1001" + "0" + "101" + "1" + "0110" + "0" + "1";
		assertEquals("SS" + bits + "0" + "0", frame(data)); // 14 ones: parity 0
		data[8] = 1;
		// data[8] is bit 22, so setting it turns that bit from 0 to 1, and the final 1 stays.
		assertEquals("SS" + bits.substring(0, 22) + "11" + "1" + "0", frame(data)); // 15 ones: parity 1
	}

	@Test
	public void senderPlaysOnlyWhileIsPlay() throws Exception {
		Constants.isPlay = false;
		// frame returns only once two whole frames were written, so tones are written even with
		// isPlay false; only the track's play state differs.
		frame(new byte[11]);
		assertNotEquals(AudioTrack.PLAYSTATE_PLAYING, Constants.track.getPlayState());
		Constants.isPlay = true;
		frame(new byte[11]);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, Constants.track.getPlayState());
	}

	private static byte[] tone(String asset) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			byte[] wav = in.readAllBytes();
			return Arrays.copyOfRange(wav, 44, wav.length);
		}
	}

	/**
	 * Runs the sender on data until it has written two frames, clears isStart, checks that the
	 * loop ends, and returns the first frame as tones: S start, 0 and 1 bits.
	 */
	private static String frame(byte[] data) throws Exception {
		Constants.buffer0 = ZERO;
		Constants.buffer1 = ONE;
		Constants.buffer2 = START;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Runs on the sender's thread, so its writes and the poll below share the written lock.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> {
			synchronized (written) {
				written.write(audio, 0, audio.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		Thread sender = new Thread(new SendDataThread());
		Constants.targetData = data;
		sender.start();
		byte[] bytes;
		try {
			long end = System.currentTimeMillis() + 5000;
			do {
				Thread.sleep(10);
				synchronized (written) {
					bytes = written.toByteArray();
				}
			} while (bytes.length < 2 * 28 * 4 && System.currentTimeMillis() < end);
		} finally {
			// This is in finally, so the loop stops and the static listener is removed even when
			// the wait throws.
			Constants.isStart = false;
			sender.join(2000);
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		assertFalse("the loop ends when isStart is cleared", sender.isAlive());
		StringBuilder tones = new StringBuilder();
		// Reads the first byte of each tone; if fewer than 224 bytes came in, bytes[i] throws
		// here.
		for (int i = 0; i < 2 * 28 * 4; i += 4) {
			tones.append("01S".charAt(bytes[i]));
		}
		assertEquals("frames repeat", tones.substring(0, 28), tones.substring(28));
		return tones.substring(0, 28);
	}
}
