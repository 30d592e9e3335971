package com.bratevel.health.ble;

import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

/**
 * Parses the cuff's replies, framed as CommandBuilder frames commands: 0xFA, a command byte, the
 * payload, a checksum that brings the sum of all these bytes to 0 (mod 256), and a closing 0xFA. The
 * classic path hands over frames without the closing 0xFA and with stale bytes after them, so a
 * frame's length follows from its command byte; bytes are buffered until the frame is whole, and a
 * frame with a bad checksum is dropped.
 * <p>
 * Replies: 0x01 start and 0x02 stop acknowledged (1 = done), 0x06 device id (4 bytes), 0x07 unlock
 * confirmed (1 = ok), 0x21 command time (4 bytes), 0x20 status: 00 battery level (1 byte), 01 cuff
 * pressure (2 bytes), 02 result: systolic, diastolic, pulse (2 bytes each), 03 error code (1 byte).
 * Numbers are big-endian.
 */
public final class BleDataAnalyzer {
	private IAnalysisData analysisData;
	/**
	 * After each loop at most 9 bytes are held, so a reply of up to 10 bytes always fits.
	 */
	private final byte[] frame = new byte[16];
	/**
	 * Count of bytes held in frame. A held frame always starts at frame[0].
	 */
	private int length;

	public synchronized void setAnalysisData(IAnalysisData analysisData) {
		this.analysisData = analysisData;
	}

	/** Passes a connection state on; a part frame from before it is dropped. */
	public synchronized void onStateChanged(int state) {
		length = 0;
		if (analysisData != null) {
			analysisData.getConnetState(state);
		}
	}

	/**
	 * One call may hold part of a frame or several frames; held bytes carry over to the next call.
	 */
	public synchronized void analyze(byte[] data) {
		if (data == null) {
			return;
		}
		for (byte b : data) {
			frame[length++] = b;
			// Drops bytes from the front until what is left may still start a frame.
			while (length > 0) {
				// A first byte other than 0xFA cannot start a frame.
				int size = frame[0] == (byte) 0xFA ? frameSize() : -1;
				// Waits for more bytes while the size is unknown or the frame is not yet whole.
				if (size == 0 || length < size) {
					break;
				}
				// A bad checksum or an unknown command drops only the leading byte, so a frame
				// starting later in the held bytes is still found.
				if (size > 0 && checksum(size) == 0) {
					dispatch();
					// A closing 0xFA, if sent, stays behind and is dropped by this loop when it
					// does not begin a valid frame.
					shift(size);
				} else {
					shift(1);
				}
			}
		}
	}

	/** Bytes up to and including the checksum; 0 while not yet known, -1 for no known reply. */
	private int frameSize() {
		// The size follows from the command byte and, for 0x20, also from the status type.
		if (length < 2) {
			return 0;
		}
		switch (frame[1]) {
		case 0x01:
		case 0x02:
		case 0x07:
			// 0xFA, command, result byte, checksum.
			return 4;
		case 0x06:
		case 0x21:
			// 0xFA, command, four data bytes, checksum.
			return 7;
		case 0x20:
			if (length < 3) {
				return 0;
			}
			switch (frame[2]) {
			// 0xFA, 0x20, type, then 1, 2 or 6 data bytes, then the checksum.
			case 0:
			case 3:
				return 5;
			case 1:
				return 6;
			case 2:
				return 10;
			}
		}
		// Also reached for a 0x20 status of an unknown type.
		return -1;
	}

	private int checksum(int size) {
		int sum = 0;
		for (int i = 0; i < size; i++) {
			sum += frame[i];
		}
		// Bytes add signed, which gives the same sum mod 256. For example, FA 01 01 04 gives -6 +
		// 1 + 1 + 4 = 0.
		return sum & 0xFF;
	}

	private void shift(int count) {
		System.arraycopy(frame, count, frame, 0, length - count);
		length -= count;
	}

	/**
	 * Big-endian unsigned 16-bit value. For example, 0x01 0x2C gives 300.
	 */
	private int word(int index) {
		return (frame[index] & 0xFF) << 8 | (frame[index + 1] & 0xFF);
	}

	private void dispatch() {
		if (analysisData == null) {
			return;
		}
		switch (frame[1]) {
		case 0x01:
			analysisData.getStartOk(frame[2] == 1);
			break;
		case 0x02:
			analysisData.getStopOk(frame[2] == 1);
			break;
		case 0x07:
			analysisData.checkCmdOk(frame[2] == 1);
			break;
		case 0x06:
			// Each byte prints as two hex digits, negative ones too. For example, 0x80 gives "80".
			analysisData.getDeviceInfo(new DeviceInfo(String.format("%02X%02X%02X%02X", frame[2], frame[3], frame[4], frame[5])));
			break;
		case 0x21:
			// Four bytes, big-endian. For example, 00 01 00 02 gives 65538. A first byte of 0x80
			// or more gives a negative int.
			analysisData.getCmdTime(word(2) << 16 | word(4));
			break;
		default: // 0x20 status
			if (frame[2] == 0) {
				analysisData.getBatteryInfo(new BatteryInfo(frame[3] & 0xFF));
			} else if (frame[2] == 1) {
				analysisData.getPressValue(word(3));
			} else if (frame[2] == 2) {
				analysisData.getResult(new ResultInfo(word(3), word(5), word(7)));
			} else {
				// Type 3 is the only other type frameSize accepts, so this is the error reply.
				analysisData.getErrorCode(String.valueOf(frame[3] & 0xFF));
			}
		}
	}
}
