/*
 * Holds a date and time read from a ChDataInput as six unsigned shorts, in the order year, month,
 * day, hour, minute, second, and formats them with TimePrinter.
 */
package ch.android.api.network;

import ch.android.api.util.TimePrinter;

import java.io.IOException;

public class ChTime {
	private final int YEAR;
	private final int MONTH;
	private final int DAY;
	private final int HOUR;
	private final int MINUTE;
	private final int SECOND;

	/**
	 * The reads consume the stream in sequence, so their order must match the sender's field
	 * order; an IOException leaves no object created.
	 */
	public ChTime(final ChDataInput _dataInput) throws IOException {
		YEAR = _dataInput.readUnsignedShort();
		MONTH = _dataInput.readUnsignedShort();
		DAY = _dataInput.readUnsignedShort();

		HOUR = _dataInput.readUnsignedShort();
		MINUTE = _dataInput.readUnsignedShort();
		SECOND = _dataInput.readUnsignedShort();
	}

	public final int getYEAR() {
		return YEAR;
	}

	public final int getMONTH() {
		return MONTH;
	}

	public final int getDAY() {
		return DAY;
	}

	public final int getHOUR() {
		return HOUR;
	}

	public final int getMINUTE() {
		return MINUTE;
	}

	public final int getSECOND() {
		return SECOND;
	}

	@Override
	public String toString() {
		return new StringBuilder(TimePrinter.toDateString(YEAR, MONTH, DAY)).append(" - ")
				.append(TimePrinter.toTimeString(HOUR, MINUTE, SECOND)).toString();
	}
}
