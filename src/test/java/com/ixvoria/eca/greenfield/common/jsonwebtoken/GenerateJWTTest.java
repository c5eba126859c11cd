/*
 * Tests the GenerateJWT command-line tool end to end by starting it in a fresh JVM, feeding
 * standard input and reading back everything it prints. Each printed token is parsed and checked
 * against the public key from each environment's keystore, then its claims and lifetime are
 * compared with what the arguments or typed answers asked for. The tests cover the default,
 * options and interactive modes, the lifetime menu and usage errors. One test calls
 * JWTGeneratorUtils directly for an environment that has no keystore.
 */
package com.ixvoria.eca.greenfield.common.jsonwebtoken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.ReadOnlyJWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs the tool as a user does and verifies each printed token with its environment's keystore.
 */
class GenerateJWTTest {
	/**
	 * Every environment whose keystore the claims check loads; a token must verify under its own
	 * entry's key and fail under the other four.
	 */
	private static final List<String> ENVS = List.of("dit", "sit", "uat", "perf", "prod");
	private static final String NEW_TOKEN = "New token is:\n";
	private static final String USAGE = "Usage: GenerateJWT";

	/**
	 * GenerateJWT reads standard input through a reader made when the class loads, so each run
	 * gets a JVM of its own with the input piped in.
	 */
	private static String run(String input, String... args) throws Exception {
		// Starts the same java binary with the same classpath as the test JVM, so the tool runs
		// against the classes under test.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), GenerateJWT.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into the captured output, so error and usage text can be
		// asserted on alongside the token.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing stdin sends end of input, so a prompt the input does not answer sees end of
		// input rather than waiting for more.
		try (OutputStream stdin = process.getOutputStream()) {
			stdin.write(input.getBytes(StandardCharsets.UTF_8));
		}
		// Output is read to the end before waitFor, so a full output pipe cannot stall the child
		// while the test waits.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	private static RSAPublicKey publicKey(String env) throws Exception {
		KeyStore keystore = KeyStore.getInstance("JKS");
		try (InputStream in = GenerateJWTTest.class.getResourceAsStream("/certs/gf-ordercapture-jwt-" + env + ".example.jks")) {
			keystore.load(in, "<KEYSTORE_PASSWORD>".toCharArray());
		}
		return (RSAPublicKey) keystore.getCertificate("gf-ordercapture-jwt-" + env).getPublicKey();
	}

	/** The printed token's claims, once it verifies with env's key and with no other's. */
	private static ReadOnlyJWTClaimsSet claims(String output, String env) throws Exception {
		assertTrue(output.contains(NEW_TOKEN), output);
		// Takes everything after the marker; trim drops the trailing newline so parse sees only
		// the compact token.
		SignedJWT jwt = SignedJWT.parse(output.substring(output.indexOf(NEW_TOKEN) + NEW_TOKEN.length()).trim());
		for (String keyEnv : ENVS) {
			// For example, a dit token must verify with the dit key and fail with the sit, uat,
			// perf and prod keys.
			assertEquals(keyEnv.equals(env), jwt.verify(new RSASSAVerifier(publicKey(keyEnv))), env + " token, " + keyEnv + " key");
		}
		return jwt.getJWTClaimsSet();
	}

	private static void assertLifetime(long seconds, ReadOnlyJWTClaimsSet claims) {
		// Both times are in milliseconds, so the difference is divided by 1000 before comparing.
		long lifetime = (claims.getExpirationTime().getTime() - claims.getIssueTime().getTime()) / 1000;
		// Allows one second either way, so 59 or 61 passes when 60 is expected.
		assertTrue(Math.abs(lifetime - seconds) <= 1, "lifetime " + lifetime + " s, expected " + seconds);
	}

	@Test
	void defaultModeSignsTheDefaultsForEachEnvironment() throws Exception {
		for (String env : ENVS) {
			// With -d and an environment flag the tool reads no input, so stdin is left empty.
			ReadOnlyJWTClaimsSet claims = claims(run("", "-d", "--" + env), env);
			assertEquals("GreenfieldOMS", claims.getIssuer());
			assertEquals("GreenfieldJWT", claims.getSubject());
			assertEquals("JWT", claims.getType());
			assertEquals(Map.of("requestorId", "123456789", "host", "0.0.0.0", "appId", "APP_ID_PLACEHOLDER",
					"logTrackingId", "TESTING_LOG_TRACKING_ID", "environment", "TEST", "version", "17.00.00"),
					claims.getCustomClaims());
			assertLifetime(2629746, claims);
		}
	}

	@Test
	void optionsModeSetsRequestorIdAndLifetime() throws Exception {
		String output = run("", "-r", "987654321", "-t", "60", "--sit");
		assertTrue(output.contains("Environment var: sit"), output);
		ReadOnlyJWTClaimsSet claims = claims(output, "sit");
		assertEquals("987654321", claims.getCustomClaim("requestorId"));
		assertLifetime(60, claims);
	}

	@Test
	void interactiveModeTakesTypedValues() throws Exception {
		// Answers in prompt order: lifetime choice 2, which gives 3600 seconds, then environment,
		// requestor ID, issuer, subject, host, app ID, log tracking ID, environment claim and
		// version.
		ReadOnlyJWTClaimsSet claims = claims(run("2\nuat\n111222333\nIss\nSub\nhost1\napp1\nlog1\nQA\n1.2.3\n"), "uat");
		assertEquals("Iss", claims.getIssuer());
		assertEquals("Sub", claims.getSubject());
		assertEquals(Map.of("requestorId", "111222333", "host", "host1", "appId", "app1", "logTrackingId", "log1",
				"environment", "QA", "version", "1.2.3"), claims.getCustomClaims());
		assertLifetime(3600, claims);
	}

	@Test
	void interactiveLifetimeMenu() throws Exception {
		// Menu choice to expected seconds; 7 is out of range and an empty line falls back to 8
		// hours.
		Map<String, Long> seconds = Map.of("1", 60L, "3", 14400L, "4", 28800L, "7", 28800L, "", 28800L);
		for (Map.Entry<String, Long> choice : seconds.entrySet()) {
			// Enter at every other prompt: the dit keystore and the default claims.
			String output = run(choice.getKey() + "\n".repeat(10));
			// Only the out-of-range choice prints the warning; an empty line gives 8 hours without
			// it.
			assertEquals("7".equals(choice.getKey()), output.contains("Invalid input, defaulting to 8 hours"), output);
			assertLifetime(choice.getValue(), claims(output, "dit"));
		}
	}

	@Test
	void usageErrorsPrintNoToken() throws Exception {
		String output = run("", "-r", "12345", "--dit");
		assertTrue(output.contains("Error: Invalid Requestor ID") && output.contains(USAGE) && !output.contains(NEW_TOKEN), output);
		output = run("", "-t", "abc", "--dit");
		assertTrue(output.contains("Error: Invalid Time in Seconds") && output.contains(USAGE) && !output.contains(NEW_TOKEN), output);
		// In turn: no environment flag, an unknown option, -d without an environment, and a
		// surplus argument.
		for (String[] args : new String[][] { { "-r", "123456789" }, { "-x", "--dit" }, { "-d" }, { "-d", "--dit", "extra" } }) {
			output = run("", args);
			assertTrue(output.contains(USAGE) && !output.contains(NEW_TOKEN), output);
		}
		// An unrecognised environment flag makes the tool print nothing at all.
		assertEquals("", run("", "-d", "--qa"));
	}

	@Test
	void environmentWithoutKeystoreReturnsError() {
		// The failure comes back as the returned string rather than as an exception.
		assertEquals("Error occurred obtaining Private Key for JWT generation",
				JWTGeneratorUtils.generateJWT(new TokenPojo(), "qa"));
	}
}
