/*
 * Reads and writes the same 15-byte header layout as the ISO-19794-11 class: identifier, version,
 * four-byte total length, two-byte representation count and one-byte certification flag. Unlike
 * that class, fromBytes neither searches for nor checks identifier and version. It expects the
 * header at index 0 of the given array and reads the numeric fields straight from offsets 8, 12
 * and 14. toBytes always writes the fixed identifier and version constants, followed by the three
 * encoded fields.
 */
package com.elnonor.isolib.data;

import java.io.ByteArrayOutputStream;

public class IsoHeader2014 extends IsoHeader {
	private int length_data_record;
	private int nof_representations;
	private byte certification_flg;
	private byte[] bytesIso;

	private static final byte[] FORMAT_IDENTIFIER = { 'S', 'D', 'I', '\0' }; 
	private static final byte[] VERSION_NUMBER = { '0', '2', '0', '\0' };
	private static final int NUMBER_OF_REPRESENTATIONS_FIELD_LENGTH = 2;
	private static final int TOTAL_LENGTH_FIELD_LENGTH = 4;
	private static final int CERTIFICATION_FLAG_LENGTH = 1;

	public IsoHeader2014() {
	}

	public static IsoHeader2014 fromBytes(byte[] bytesIso) {
		IsoHeader2014 header = new IsoHeader2014();
		header.setType("2014");
		int startPosition;
		byte[] partialIso;

		// The array is kept as given, not trimmed, so any bytes before the header would shift
		// every field read below.
		header.bytesIso = bytesIso;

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
		// Records 15, the number of bytes the header occupies: 8 for identifier and version, plus
		// 4, 2 and 1 from the three reads.
		header.setByteLength(startPosition);

		return header;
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
