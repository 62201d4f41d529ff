/*
 * Maps integer user status codes to named constants, looked up by a linear scan in fromInt.
 */
package com.beldator.sa.execution.ws;

public enum UserStatus {
	UNKNOWN(Integer.MIN_VALUE),
	NOT_REGISTERED(-1),
	REGISTERED_FOR_ANOTHERDEVICE(0),
	NOT_VERIFIED(1),
	NOT_ACTIVATED(2),
	ACTIVE(3),
	BLOCKED(4),
	EXPIRED(5),
	INACTIVE(6),
	LICENCE_MISMATCH(7),
	EMAIL_MISMATCH(9),
	PH_NUM_MISMATCH(10),
	SIGNUP_USER_ERROR(11),
	LOGIN_USER_ERROR(12);
	
	private int val;
	
	UserStatus(int val) {
		this.val = val;
	}
	
	public static UserStatus fromInt(int val) {
		for (UserStatus enumVal : UserStatus.values()) {
			if (val==enumVal.getIntVal())
				return enumVal;
		}
		// Codes with no constant, such as 8, end up here, so callers get null rather than UNKNOWN.
		return null;
	}
	
	public int getIntVal() {
		return this.val;
	}
}
