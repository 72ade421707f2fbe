/*
 * Parses and writes a 15-byte record header: a four-byte format identifier, a four-byte version, a
 * four-byte total length, a two-byte representation count and a one-byte certification flag.
 * fromBytes first calls findHeaderBytes to find the identifier-plus-version pair anywhere in the
 * input and keep the array from that point on. It then reads the three numeric fields at fixed
 * offsets. toBytes rebuilds the same layout from the fields.
 */
package com.elnonor.isolib.data;

import com.elnonor.isolib.exception.IsoException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * ISO-19794-11 (2.0)
 **/
public class IsoHeader11 extends IsoHeader {
	private int length_data_record;
	private int nof_representations;
	private byte certification_flg;
	/**
	 * Input array trimmed by findHeaderBytes so that index 0 is the first identifier byte; the
	 * fixed offsets in fromBytes depend on this.
	 */
	private byte[] bytesIso;

	private static final byte[] FORMAT_IDENTIFIER = { 'S', 'D', 'I', '\0' }; 
	private static final byte[] VERSION_NUMBER = { '0', '2', '0', '\0' };
	private static final int NUMBER_OF_REPRESENTATIONS_FIELD_LENGTH = 2;
	private static final int TOTAL_LENGTH_FIELD_LENGTH = 4;
	private static final int CERTIFICATION_FLAG_LENGTH = 1;

	/**
	 * Sum of the field widths, 4 + 4 + 4 + 2 + 1 = 15, the same value fromBytes stores through
	 * setByteLength.
	 */
	public int getLength() {
		return	FORMAT_IDENTIFIER.length +
				VERSION_NUMBER.length +
				TOTAL_LENGTH_FIELD_LENGTH +
				NUMBER_OF_REPRESENTATIONS_FIELD_LENGTH +
				CERTIFICATION_FLAG_LENGTH;
	}

	public IsoHeader11() {
	}

	public static IsoHeader11 fromBytes(byte[] bytesIso) {
		IsoHeader11 header = new IsoHeader11();
		header.setType("11");
		int startPosition;
		byte[] partialIso;

		// Must run before the offset reads below, because the offsets count from the identifier;
		// any bytes before it are dropped.
		bytesIso = findHeaderBytes(bytesIso);
		header.bytesIso = bytesIso;

		// Numeric fields start at offset 8: the length spans 8 to 12, the count 12 to 14, and the
		// flag byte sits at 14.
		startPosition = FORMAT_IDENTIFIER.length + VERSION_NUMBER.length;

		partialIso = Utils.getPartialArray(bytesIso, startPosition,
				startPosition + TOTAL_LENGTH_FIELD_LENGTH);
		header.setLength_data_record(Utils.byte2Decimal(partialIso));
		startPosition += TOTAL_LENGTH_FIELD_LENGTH;

		partialIso = Utils.getPartialArray(header.bytesIso, startPosition,
				startPosition + NUMBER_OF_REPRESENTATIONS_FIELD_LENGTH);
		header.setNof_representations(Utils.byte2Decimal(partialIso));
		startPosition += NUMBER_OF_REPRESENTATIONS_FIELD_LENGTH;

		partialIso = Utils.getPartialArray(header.bytesIso, startPosition,
				startPosition + CERTIFICATION_FLAG_LENGTH);
		header.setCertification_flg(partialIso[0]);
		startPosition += CERTIFICATION_FLAG_LENGTH;
		header.setByteLength(startPosition);

		return header;
	}

	public static byte[] findHeaderBytes(byte[] bytesIso) {
		int length;

		if (bytesIso == null) {
			throw new NullPointerException("bytesIso");
		}

		length = bytesIso.length;

		// Fewer than eight bytes cannot hold identifier and version, so such input is rejected
		// before scanning.
		if (length < FORMAT_IDENTIFIER.length + VERSION_NUMBER.length) {
			throw new IsoException("Invalid byteLength for iso header. Must be at least equal to format identifier more version number");
		}

		// Offsets are tried in order, so the first position where both identifier and version
		// match wins; an identifier followed by any other version is skipped.
		for (int i = 0; i < length; i++) {

			// Check Format Identifier
			if (!Arrays.equals(Utils.getPartialArray(bytesIso, i, FORMAT_IDENTIFIER.length + i), FORMAT_IDENTIFIER)) {
				continue;
			}

			// Check Version Number
			if (!Arrays.equals(Utils.getPartialArray(bytesIso, i + FORMAT_IDENTIFIER.length,
					i + FORMAT_IDENTIFIER.length + VERSION_NUMBER.length), VERSION_NUMBER)) {
				continue;
			}

			// Return the rest of array..
			return Utils.getPartialArray(bytesIso, i, bytesIso.length);
		}

		throw new IsoException("Incorrect Header");
	}

	@Override
	byte[] toBytes() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(FORMAT_IDENTIFIER, 0, FORMAT_IDENTIFIER.length);
			baos.write(VERSION_NUMBER, 0, VERSION_NUMBER.length);
			baos.write(Utils.decimal2Byte(length_data_record, TOTAL_LENGTH_FIELD_LENGTH));
			baos.write(Utils.decimal2Byte(nof_representations, NUMBER_OF_REPRESENTATIONS_FIELD_LENGTH));
			baos.write(Utils.decimal2Byte(certification_flg, CERTIFICATION_FLAG_LENGTH));
			baos.flush();
			return baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (Exception ignored) {
			}
		}
	}

	public int getLength_data_record() {
		return length_data_record;
	}

	public void setLength_data_record(int length_data_record) {
		this.length_data_record = length_data_record;
	}

	public int getNof_representations() {
		return nof_representations;
	}

	public void setNof_representations(int nof_representations) {
		this.nof_representations = nof_representations;
	}

	public byte getCertification_flg() {
		return certification_flg;
	}

	public void setCertification_flg(byte certification_flg) {
		this.certification_flg = certification_flg;
	}

	@Override
	public byte[] getBytesIso() {
		return bytesIso;
	}

	@Override
	public void setBytesIso(byte[] bytesIso) {
		this.bytesIso = bytesIso;
	}
}
