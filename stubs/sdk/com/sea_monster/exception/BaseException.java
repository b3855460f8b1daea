// Stand-in for the Rong IM SDK's network library (sea_monster): the failure of a request.
package com.sea_monster.exception;

public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
