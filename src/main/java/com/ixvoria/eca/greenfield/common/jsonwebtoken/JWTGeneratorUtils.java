/*
 * Signs a token with RS256 using an RSA private key read from a JKS keystore on the classpath,
 * chosen by environment name. generateJWT builds the resource path and alias from env and asks
 * getPrivateKey for the key. It then copies the TokenPojo fields into standard and custom claims,
 * signs, and returns the compact serialized form. Failures are not thrown: a failed key lookup or
 * a failed signing becomes a fixed error string returned in place of a token.
 */
package com.ixvoria.eca.greenfield.common.jsonwebtoken;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;

/**
 * JWT Generation Utils
 */
public class JWTGeneratorUtils {

	/**
	 * Joined around the environment name to form a classpath resource path, so sit gives
	 * /certs/gf-ordercapture-jwt-sit.example.jks.
	 */
	private static final String JWT_FILE_BEGIN = "/certs/gf-ordercapture-jwt-";
	private static final String JWT_FILE_END = ".example.jks";
	/**
	 * The same value opens the keystore and recovers the key entry.
	 */
	private static final String CERT_KEY = "<KEYSTORE_PASSWORD>";
	/**
	 * The key entry looked up is this prefix plus the environment name.
	 */
	private static final String CERT_ALIAS = "gf-ordercapture-jwt-";
	private static final String LOG_TRACKING_ID = "logTrackingId";
	private static final String REQUESTOR_ID = "requestorId";
	private static final String VERSION = "version";
	private static final String ENVIRONMENT = "environment";
	private static final String APP_ID = "appId";
	private static final String HOST = "host";
	private static final String JWT = "JWT";
	private static final String ERROR_OCCURRED_DURING_JWT_GENERATION = "Error Occurred during JWT Generation";

	/**
	 * Instantiates a new jwt generator utils.
	 */
	private JWTGeneratorUtils() {
		// Default Constructor
	}

	/**
	 * Generate JWT.
	 *
	 * @param tokenPojo the token pojo
	 * @param env       the env
	 * @return the string
	 */

	public static String generateJWT(TokenPojo tokenPojo, String env) {

		String certResourcePath = JWT_FILE_BEGIN + env + JWT_FILE_END;

		RSAPrivateKey privateKey = getPrivateKey(certResourcePath, CERT_ALIAS + env);
		// A missing resource, a wrong password, an absent alias and load errors all arrive here as
		// null.
		if (null == privateKey) {
			return "Error occurred obtaining Private Key for JWT generation";
		}
		JWSSigner signer = new RSASSASigner(privateKey);
		JWTClaimsSet claimsSet = new JWTClaimsSet();

		claimsSet.setIssuer(tokenPojo.getIssuer());
		claimsSet.setSubject(tokenPojo.getSubject());
		claimsSet.setIssueTime(new Date());
		claimsSet.setType(JWT);
		claimsSet.setCustomClaim(HOST, tokenPojo.getHostAddress());
		claimsSet.setCustomClaim(APP_ID, tokenPojo.getAppId());
		claimsSet.setCustomClaim(REQUESTOR_ID, tokenPojo.getRequestorId());
		// Expiry is now plus the stored duration in milliseconds, so 3600000 puts it one hour
		// after the call.
		claimsSet.setExpirationTime(new Date(new Date().getTime() + tokenPojo.getExpirationTime()));
		claimsSet.setCustomClaim(LOG_TRACKING_ID, tokenPojo.getLogTackingId());
		claimsSet.setCustomClaim(ENVIRONMENT, tokenPojo.getEnv());
		claimsSet.setCustomClaim(VERSION, tokenPojo.getVersionNumber());

		// RS256 in the header matches the RSA signer built from the key above.
		SignedJWT signedJWT = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), claimsSet);
		try {
			signedJWT.sign(signer);
		} catch (JOSEException e) {
			return ERROR_OCCURRED_DURING_JWT_GENERATION;
		}

		return signedJWT.serialize();
	}

	/**
	 * Gets the private key.
	 *
	 * @param certName  the cert name
	 * @param certAlias the cert alias
	 * @return the private key
	 */
	private static RSAPrivateKey getPrivateKey(String certName, String certAlias) {
		String certificateResourcePath = null != certName ? certName : "";
		try (InputStream targetStream = JWTGeneratorUtils.class.getResourceAsStream(certificateResourcePath)) {

			KeyStore keystore = KeyStore.getInstance("JKS");
			if (null == targetStream) {
				// A missing resource gives a null stream; throwing here routes it into the shared
				// catch so the caller sees null.
				throw new NullPointerException();
			}

			keystore.load(targetStream, CERT_KEY.toCharArray());
			// getKey yields null when the alias is absent, which the caller treats like any other
			// failure.
			return (RSAPrivateKey) keystore.getKey(certAlias, CERT_KEY.toCharArray());

		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException
				| UnrecoverableKeyException | NullPointerException e) {
			return null;
		}
	}

}
