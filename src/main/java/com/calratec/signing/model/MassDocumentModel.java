/*
 * Holds one document's summary for a listing: names, owner, two statuses, create and expiry times,
 * signing counts and content. Every value is a plain field set through the eleven-argument
 * constructor or the setters. No method validates or derives any value from another, so callers
 * must keep the values consistent.
 */
package com.calratec.signing.model;

import java.sql.Timestamp;

public class MassDocumentModel {

	private String id;
	private String docName;
	private String ownerName;
	/**
	 * The getter returns the stored java.sql.Timestamp itself, and Timestamp is mutable, so a
	 * caller that changes it also changes this model; the same applies to createDate.
	 */
	private Timestamp expiredDate;
	/**
	 * signerStatus and docStatus are independent free strings, and no value set for either is
	 * fixed here.
	 */
	private String signerStatus;
	private String docStatus;
	private Timestamp createDate;
	/**
	 * The two counts are not tied together, so signing 2 of 5 recipients is stored as 2 and 5 with
	 * nothing enforcing that signed never exceeds recipients.
	 */
	private int numberOfSigned;
	private int numberOfRecipients;
	private String ownerUserName;
	private String docContent;

	/**
	 * Leaves every reference field null and both counts at 0 until the setters fill them.
	 */
	public MassDocumentModel() {
		super();
	}

	/**
	 * Arguments are taken strictly in field order, and there are two Timestamp and two int
	 * parameters, so swapping createDate with expiredDate, or the two counts, still compiles but
	 * silently stores wrong data.
	 */
	public MassDocumentModel(String id, String docName, String ownerName, Timestamp expiredDate, String signerStatus,
			String docStatus, Timestamp createDate, int numberOfSigned, int numberOfRecipients, String ownerUserName,
			String docContent) {
		super();
		this.id = id;
		this.docName = docName;
		this.ownerName = ownerName;
		this.expiredDate = expiredDate;
		this.signerStatus = signerStatus;
		this.docStatus = docStatus;
		this.createDate = createDate;
		this.numberOfSigned = numberOfSigned;
		this.numberOfRecipients = numberOfRecipients;
		this.ownerUserName = ownerUserName;
		this.docContent = docContent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Timestamp getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Timestamp expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getSignerStatus() {
		return signerStatus;
	}

	public void setSignerStatus(String signerStatus) {
		this.signerStatus = signerStatus;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public int getNumberOfSigned() {
		return numberOfSigned;
	}

	public void setNumberOfSigned(int numberOfSigned) {
		this.numberOfSigned = numberOfSigned;
	}

	public int getNumberOfRecipients() {
		return numberOfRecipients;
	}

	public void setNumberOfRecipients(int numberOfRecipients) {
		this.numberOfRecipients = numberOfRecipients;
	}

	public String getOwnerUserName() {
		return ownerUserName;
	}

	public void setOwnerUserName(String ownerUserName) {
		this.ownerUserName = ownerUserName;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

}
