/*
 * Unchecked exception that carries only a detail message, so callers need not declare it.
 */
package com.privatra.exceptions;

public class ITSGCryptographyException extends RuntimeException{
	public ITSGCryptographyException(String detail){
		super(detail);
	}
}
