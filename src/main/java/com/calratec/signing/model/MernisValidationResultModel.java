/*
 * Wraps one boolean outcome of a Mernis check as an object; the constructor sets it and the setter
 * can change it later.
 */
package com.calratec.signing.model;

public class MernisValidationResultModel {

	private boolean mernisResult;

	public MernisValidationResultModel(boolean mernisResult) {
		super();
		this.mernisResult = mernisResult;
	}

	public boolean getMernisResult() {
		return mernisResult;
	}

	public void setMernisResult(boolean mernisResult) {
		this.mernisResult = mernisResult;
	}

}
