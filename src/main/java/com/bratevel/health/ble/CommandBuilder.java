package com.bratevel.health.ble;

/**
 * Bluetooth Command Builder
 */
public final class CommandBuilder {
	/** builder confirm command info */
	public final byte[] confirmCommand() {
		// Every frame starts and ends with -6. The byte before the closing -6 appears to be a
		// checksum; see valueCommand.
		byte[] command = new byte[5];
		command[0] = -6;
		command[1] = 32;
		command[2] = 0;
		command[3] = -26;
		command[4] = -6;

		return command;
	}

	/** builder query command info */
	public final byte[] queryCommand() {
		byte[] command = new byte[5];
		command[0] = -6;
		command[1] = 32;
		command[2] = 1;
		command[3] = -27;
		command[4] = -6;

		return command;
	}

	/** builder start measure command info */
	public final byte[] startMeasureCommand() {
		byte[] command = new byte[4];
		command[0] = -6;
		command[1] = 1;
		command[2] = 5;
		command[3] = -6;
		return command;
	}

	/** builder stop measure command info */
	public final byte[] stopMeasureCommand() {
		byte[] command = new byte[4];
		command[0] = -6;
		command[1] = 2;
		command[2] = 4;
		command[3] = -6;
		return command;
	}

	/** builder calibrate command info */
	public final byte[] calibrateCommand() {
		byte[] command = new byte[4];
		command[0] = -6;
		command[1] = 33;
		command[2] = -27;
		command[3] = -6;
		return command;
	}

	/**
	 * builder set mode command info
	 * 
	 * @return the command bytes
	 */
	public final byte[] setModeCommand() {
		// Byte 2 is left at its default value 0.
		byte[] command = new byte[4];
		command[0] = -6;
		command[1] = 6;

		command[3] = -6;
		return command;
	}

	/**
	 * builder value command info
	 * 
	 * @param value
	 *            value written big-endian into the command
	 * @return the command bytes
	 */
	public final byte[] valueCommand(int value) {
		// Layout: -6, 7, four big-endian value bytes, checksum, -6.
		byte[] command = new byte[8];
		command[0] = -6;
		command[1] = 7;
		command[7] = -6;

		command[2] = (byte) (value >> 24);
		command[3] = (byte) (value >> 16);
		command[4] = (byte) (value >> 8);
		command[5] = (byte) value;

		// checksum byte
		command[6] = (byte) (command[2] + 0x1 + command[3] + command[4] + command[5]);
		// -1 - x + 1 equals -x, so the checksum is the two's complement of the sum. For example,
		// value 1 gives a sum of 2 and a checksum byte of -2.
		command[6] = (byte) (-1 - command[6] + 1);

		return command;
	}
}
