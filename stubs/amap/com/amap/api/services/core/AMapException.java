// Stand-in for the AMap search SDK (the search server is not rebuilt): an error with its message.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String errorMessage) {
		super(errorMessage);
	}
}
