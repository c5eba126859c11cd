/*
 * Command-line tool that prints a signed token built from one shared TokenPojo. With no arguments
 * it prompts on standard input for the lifetime, the environment and each claim; otherwise it
 * parses flags. main creates tokenPojo before either path runs. Both paths fill it and then pass
 * it, with an environment name, to JWTGeneratorUtils.generateJWT, printing whatever string comes
 * back. Lifetimes given in seconds or by menu choice are stored as milliseconds, and any field not
 * supplied keeps its TokenPojo default.
 */
package com.ixvoria.eca.greenfield.common.jsonwebtoken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class GenerateJWT {
	private static TokenPojo tokenPojo;
	/**
	 * One reader over System.in serves every prompt, so each readLine takes the next input line in
	 * prompt order.
	 */
	private static BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	private static long milliseconds = 1000;
	/**
	 * Matching is done on the lower-cased argument, and the two leading dashes are stripped to
	 * give the name used for key lookup, so --UAT becomes uat.
	 */
	private static List<String> envs = Arrays.asList("--dit", "--sit", "--uat", "--perf", "--prod");

	public static void main(String[] args) {
		tokenPojo = new TokenPojo();
		if (args.length == 0) {
			runInteractiveProgram();
		} else {
			processCommandLineArgs(args);
		}
	}

	private static void processCommandLineArgs(String[] args) {
		// Default mode accepts exactly one argument after the flag, which must be an environment.
		if (("-d".equalsIgnoreCase(args[0]) || "--default".equalsIgnoreCase(args[0]))) {
			if (args.length != 2) {
				displayUsage(null);
				return;
			}
			if (!envs.contains(args[1].toLowerCase())) {
				return;
			}
			System.out.println(
					"New token is:\n" + JWTGeneratorUtils.generateJWT(tokenPojo, args[1].substring(2).toLowerCase()));
		} else {
			String env = null;
			// Flags are read left to right in any order, and options with a value advance i past
			// it. Any token that is neither an option nor a known environment stops the run with
			// the usage text, and if several environments appear the last one wins.
			for (int i = 0; i < args.length; ++i) {
				if ("-r".equalsIgnoreCase(args[i]) || "--requestorid".equalsIgnoreCase(args[i])) {
					// A trailing -r with no value yields an empty string, which fails the length
					// test instead of indexing past the array.
					String temp = ++i < args.length ? args[i] : "";
					if (9 != temp.length()) {
						displayUsage("Invalid Requestor ID");
						return;
					}
					tokenPojo.setRequestorId(temp);
					continue;
				}
				if ("-t".equalsIgnoreCase(args[i]) || "--time".equalsIgnoreCase(args[i])) {
					try {
						// Seconds become milliseconds, so -t 600 gives 600000. A missing value
						// throws ArrayIndexOutOfBoundsException and a non-number throws
						// NumberFormatException, and both are reported as an invalid time.
						tokenPojo.setExpirationTime(Long.valueOf(args[++i]) * milliseconds);
						continue;
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						displayUsage("Invalid Time in Seconds");
						return;
					}
				}
				if (envs.contains(args[i].toLowerCase())) {
					env = args[i].substring(2).toLowerCase();
					System.out.println("Environment var: " + env);
				} else {
					displayUsage(null);
					return;
				}
			}
			// Options alone are not enough: without an environment no token is made.
			if (null != env) {
				System.out.println("New token is:\n" + JWTGeneratorUtils.generateJWT(tokenPojo, env));
			} else {
				displayUsage(null);
			}
		}
	}

	private static void displayUsage(String errorMsg) {
		if (Objects.nonNull(errorMsg)) {
			System.out.println("Error: " + errorMsg + "\n");
		}
		System.out.println("Usage: GenerateJWT\nNo args                           Interactive command line"
				+ "\n-d,--default                Silent generation with defaults, must be the only argument"
				+ "\n-r <arg>, --requestorid <arg>    9 digit Requestor Id"
				+ "\n-t <arg>, --time <arg>           Expiration time in seconds"
				+ "\n--<env>           dit, sit, uat, perf, or prod - Mandatory unless using interactive command line");
	}

	private static void runInteractiveProgram() {
		System.out.println("1 = 1 Minute\n2 = 1 Hour\n3 = 4 Hours\n4 = 8 Hours\n"
				+ "How long would you like the token to be valid? (8 Hours): ");
		try {
			String time = br.readLine();
			// Empty input or end of input takes the offered 8 hours, like choice 4.
			setTime(null != time && time.length() > 0 ? Integer.valueOf(time) : 4);
		} catch (IOException | NumberFormatException e) {
			// When this branch runs, setTime is skipped, so the lifetime stays at the TokenPojo
			// default rather than 8 hours.
			System.out.println("Error getting input from command line.");
		}
		// This name only picks the keystore and alias; the environment claim is asked for
		// separately below.
		String env = getField("Environment [dit, sit, uat, perf, or prod] ", "dit");

		// Each prompt shows the current value and keeps it on an empty line, so pressing enter
		// through every prompt leaves the TokenPojo defaults.
		tokenPojo.setRequestorId(getField("Requestor ID", tokenPojo.getRequestorId()));
		tokenPojo.setIssuer(getField("Issuer", tokenPojo.getIssuer()));
		tokenPojo.setSubject(getField("Subject", tokenPojo.getSubject()));
		tokenPojo.setHostAddress(getField("Host", tokenPojo.getHostAddress()));
		tokenPojo.setAppId(getField("Application Id", tokenPojo.getAppId()));
		tokenPojo.setLogTackingId(getField("Log Tracking Id", tokenPojo.getLogTackingId()));
		tokenPojo.setEnv(getField("Environment", tokenPojo.getEnv()));
		tokenPojo.setVersionNumber(getField("Version", tokenPojo.getVersionNumber()));

		System.out.println("New token is:\n" + JWTGeneratorUtils.generateJWT(tokenPojo, env));
	}

	/**
	 * Maps the menu choice to seconds stored as milliseconds, so choice 3 gives 14400 * 1000 =
	 * 14400000; anything outside 1 to 4 falls back to 8 hours.
	 */
	private static void setTime(int timeChoice) {
		switch (timeChoice) {
		case 1:
			tokenPojo.setExpirationTime(60L * milliseconds);
			break;
		case 2:
			tokenPojo.setExpirationTime(3600L * milliseconds);
			break;
		case 3:
			tokenPojo.setExpirationTime(14400L * milliseconds);
			break;
		case 4:
			tokenPojo.setExpirationTime(28800L * milliseconds);
			break;
		default:
			System.out.println("Invalid input, defaulting to 8 hours");
			tokenPojo.setExpirationTime(28800L * milliseconds);
			break;
		}
	}

	/**
	 * Returns the entered line, or the shown default when the line is empty, input has ended or
	 * reading fails.
	 */
	private static String getField(String msg, String field) {
		try {
			System.out.println(msg + " (" + field + "): ");
			String temp = br.readLine();
			if (null == temp || temp.isEmpty())
				return field;
			return temp;
		} catch (IOException e) {
			System.out.println("Error getting input from command line.");
		}
		return field;
	}
}
