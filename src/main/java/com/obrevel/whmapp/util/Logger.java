/*
 * Static logging entry points with tag-plus-message and message-only overloads; the service
 * model's parse errors are routed here.
 */
package com.obrevel.whmapp.util;

// Logging is disabled; every method is a no-op.
public class Logger {
	public static void system_println(String message) {
	}

	public static void debugE(String className, String message) {
	}

	public static void debugE(String message) {
	}

	public static void debugV(String message) {
	}

	public static void debugAA(String message) {
	}

	public static void debugV(String className, String message) {
	}
}
