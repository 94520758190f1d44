package com.igexin.increment.data;

import java.util.UUID;

/**
 * A new process gets a new verifyCode, so install intents made by an earlier process stop
 * matching.
 */
public class Consts {
	/**
	 * Carried by the install intent so that the service's receiver can tell the intent came from
	 * this service; made once per process.
	 */
	public static final String verifyCode = UUID.randomUUID().toString();
}
