package com.syvitia.sdk.error;

/**
 * The outcome of an SDK request: NONE when it went through.
 */
public class IGGError {
	public enum Type {
		NONE,
		NETWORK,
		BUSINESS
	}

	private Type type;
	private Exception original;
	/** For a BUSINESS error of the server, the JSON answer that carries its errCode. */
	public Object userData;
	/**
	 * Extra detail set by callers, such as the push server's raw answer.
	 */
	public String addtionalDescription;

	public IGGError(Type type, Exception original) {
		this.type = type;
		this.original = original;
	}

	/**
	 * A new object on each call, so a caller may set its public fields without affecting others.
	 */
	public static IGGError noneError() {
		return new IGGError(Type.NONE, null);
	}

	public static IGGError networkError(Exception exception) {
		return new IGGError(Type.NETWORK, exception);
	}

	public static IGGError businessError(Exception exception) {
		return new IGGError(Type.BUSINESS, exception);
	}

	public boolean isNone() {
		return type == Type.NONE;
	}

	/**
	 * The exact opposite of isNone: NETWORK and BUSINESS both count as occurred.
	 */
	public boolean isOccurred() {
		return type != Type.NONE;
	}

	public Type getType() {
		return type;
	}

	public Exception getOriginal() {
		return original;
	}
}
