package com.soldelin.androidpayment.google;

/**
 * Error provides detailed description about an runtime error at payment. It hold an error code and
 * can also hold another Error as cause of ongoing error.
 * 
 * 
 * @param <Actual>
 *            type of errorCode
 *            
 * @param <Reason>
 *            type of the error code of failureReason
 */
public class IGError<Actual, Reason> {

	/**
	 * Stored as given; null is not rejected here, but toString dereferences it.
	 */
	private Actual errorCode;
	/**
	 * The cause's own cause is typed Object, so a chain keeps static types for two levels only.
	 */
	private IGError<Reason, Object> failureReason;

	/**
	 * Creates an error object containing no information about its cause as failureReason.
	 * 
	 * @param errorCode
	 *            error code
	 */
	public IGError(final Actual errorCode) {
		this(errorCode, null);
	}

	/**
	 * Creates an error object containing information about its cause as failureReason.
	 * 
	 * @param errorCode
	 *            error code
	 * @param failureReason
	 *            cause of error
	 */
	public IGError(final Actual errorCode, final IGError<Reason, Object> failureReason) {
		this.errorCode = errorCode;
		this.failureReason = failureReason;
	}

	public Actual getErrorCode() {
		return errorCode;
	}

	public IGError<Reason, Object> getFailureReason() {
		return this.failureReason;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// A null error code throws NullPointerException here.
		stringBuilder.append(this.errorCode.toString());

		if (this.failureReason != null) {
			String reasonString = String.format(" due to:\n    %s", this.getFailureReason().toString());
			stringBuilder.append(reasonString);
		}
		return stringBuilder.toString();
	}
}
