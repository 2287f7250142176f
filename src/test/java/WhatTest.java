/*
 * Runs What.main with no arguments while System.out points at a buffer, then checks the printed
 * text's opening marker and two fixed substrings.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class WhatTest {

	@Test
	void printsTheWhatString() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			What.main(new String[0]);
		} finally {
			// Restored even if main throws.
			System.setOut(out);
		}
		String what = printed.toString();
		assertTrue(what.startsWith("@(#)"), what);
		assertTrue(what.contains("emLauncherLmU launcher jvm"), what);
		assertTrue(what.contains("CXC1737124/3 R400A43"), what);
	}
}
