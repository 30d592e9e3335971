/*
 * Feeds reply frames to BleDataAnalyzer and checks what it reports through Replies, which writes
 * each IAnalysisData callback as a line of text on a queue. The first three tests call analyze
 * directly and expect its callbacks queued by the time it returns. The last goes through
 * BpMeasureSession over a Robolectric Bluetooth socket and waits for its lines with next.
 */
package com.bratevel.health.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.bratevel.health.bp.manager.service.BpMeasureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleDataAnalyzerTest {
	/** result 128/84/72: FA 20 02, three big-endian words, checksum C8, FA */
	private static final byte[] RESULT = { (byte) 0xFA, 0x20, 0x02, 0x00, (byte) 0x80, 0x00, 0x54, 0x00, 0x48, (byte) 0xC8, (byte) 0xFA };

	private final Replies replies = new Replies();
	private final BleDataAnalyzer analyzer = new BleDataAnalyzer();

	{
		// JUnit makes a new instance for each test, so each test gets its own analyzer and an
		// empty queue.
		analyzer.setAnalysisData(replies);
	}

	@Test
	public void readsResultFrame() throws Exception {
		analyzer.analyze(RESULT);
		assertEquals("result 128/84/72", replies.next());
		// A poll without waiting checks that the one frame gave exactly one callback.
		assertNull(replies.lines.poll());
	}

	@Test
	public void dropsFrameWithBadChecksum() throws Exception {
		byte[] bad = RESULT.clone();
		// C8 is the low byte of minus the sum of FA and the body, as FakeCuff's frame builds it:
		// FA+20+02+80+54+48 = 0x238, and -0x238 ends in C8. Making it C9 breaks that, and the good
		// frame after it must still be read.
		bad[9]++;
		analyzer.analyze(bad);
		assertNull(replies.lines.poll());
		analyzer.analyze(RESULT);
		assertEquals("result 128/84/72", replies.next());
	}

	@Test
	public void joinsFrameSplitAcrossReads() throws Exception {
		// The cut falls after the first byte of the systolic word; nothing may come out until the
		// rest arrives, and then the two parts must join into one result.
		analyzer.analyze(Arrays.copyOfRange(RESULT, 0, 4));
		assertNull(replies.lines.poll());
		analyzer.analyze(Arrays.copyOfRange(RESULT, 4, RESULT.length));
		assertEquals("result 128/84/72", replies.next());
	}

	@Test
	public void classicSessionDropsFrameCutShort() throws Exception {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0E:EA:00:12:34")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		BpMeasureSession session = new BpMeasureSession(replies);
		session.connected(socket);
		// The session reports its connect state before any frame is read.
		assertEquals("state 3", replies.next());

		// a result, a frame cut short by a bad escape (FB 99), and the result 130/85/70
		OutputStream cuff = shadowOf(socket).getInputStreamFeeder();
		// Bytes written here are what the session reads from the socket.
		cuff.write(RESULT);
		cuff.write(new byte[] { (byte) 0xFA, 0x20, 0x02, 0x00, (byte) 0x80, (byte) 0xFB, (byte) 0x99 });
		cuff.write(new byte[] { (byte) 0xFA, 0x20, 0x02, 0x00, (byte) 0x82, 0x00, 0x55, 0x00, 0x46, (byte) 0xC7, (byte) 0xFA });
		// The cut-short frame yields nothing, so the next result is the third frame: 0x82, 0x55
		// and 0x46 give 130/85/70.
		assertEquals("result 128/84/72", replies.next());
		assertEquals("result 130/85/70", replies.next());
		session.close();
	}

	/** Writes each callback down as a line. */
	static final class Replies implements ProxyBleManager.IAnalysisData {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		String next() throws InterruptedException {
			// Waits up to five seconds and gives null on timeout, so a missing callback fails the
			// assert instead of hanging.
			return lines.poll(5, TimeUnit.SECONDS);
		}

		public void checkCmdOk(boolean success) {
			lines.add("ok " + success);
		}

		public void getBatteryInfo(BatteryInfo batteryInfo) {
			lines.add("battery " + batteryInfo.level);
		}

		public void getCmdTime(int time) {
			lines.add("time " + time);
		}

		public void getConnetState(int state) {
			lines.add("state " + state);
		}

		public void getDeviceInfo(DeviceInfo deviceInfo) {
			lines.add("device " + deviceInfo.getDeviceId());
		}

		public void getErrorCode(String code) {
			lines.add("error " + code);
		}

		public void getPressValue(int value) {
			lines.add("pressure " + value);
		}

		public void getResult(ResultInfo info) {
			lines.add("result " + info.sbpValue + "/" + info.dbpValue + "/" + info.hhValue);
		}

		public void getStartOk(boolean exec) {
			lines.add("start " + exec);
		}

		public void getStopOk(boolean exec) {
			lines.add("stop " + exec);
		}
	}
}
