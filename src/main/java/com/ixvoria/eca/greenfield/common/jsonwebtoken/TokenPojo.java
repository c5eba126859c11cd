/*
 * Mutable holder of the claim values and token lifetime that GenerateJWT fills and
 * JWTGeneratorUtils reads. Every field starts with a default, so a token can be made without
 * setting any of them.
 */
package com.ixvoria.eca.greenfield.common.jsonwebtoken;

public class TokenPojo {
	/**
	 * Default lifetime in seconds; with the multiplier below, the initial expirationTime is
	 * 2629746 * 1000 = 2629746000 ms.
	 */
	private static long seconds = 2629746;
	private static long milliseconds = 1000;

	private String issuer = "GreenfieldOMS";
	private String subject = "GreenfieldJWT";
	private String hostAddress = "0.0.0.0";
	private String appId = "APP_ID_PLACEHOLDER";
	private String requestorId = "123456789";
	private String logTackingId = "TESTING_LOG_TRACKING_ID";
	private String env = "TEST";
	private String versionNumber = "17.00.00";
	/**
	 * A duration in milliseconds, not a point in time; the generator adds it to the current time
	 * when signing.
	 */
	private long expirationTime = seconds * milliseconds;

	public TokenPojo() {
		// Default Constructor
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getRequestorId() {
		return requestorId;
	}

	public void setRequestorId(String requestorId) {
		this.requestorId = requestorId;
	}

	public String getLogTackingId() {
		return logTackingId;
	}

	public void setLogTackingId(String logTackingId) {
		this.logTackingId = logTackingId;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	/**
	 * Callers pass milliseconds and convert from seconds themselves.
	 */
	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
}
