/*
 * Each test sets a verification's type or the static captcha settings, calls prepareVerification,
 * then feeds replies to verifyReply and reads shouldCancel. The captcha test reads the expected
 * letters from TrivialCaptcha after each prepare, so prepare has to come first. The
 * CaptchaSettings setters are static, so their values stay set for later code in the same JVM.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.Gui;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.TrivialCaptcha;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the voter's answers are judged: the question, the captcha under its settings, and the
 * addresses the officer may block.
 */
public class VerificationRulesTest {

	/**
	 * Gui.freshHome runs once, before any test in the class touches a verification or the
	 * settings.
	 */
	@BeforeClass
	public static void home() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void questionWantsTheExactAnswerAndACancelEndsIt() {
		QuestionVerification question = new QuestionVerification();
		question.questionType = QuestionVerification.STRING;
		// prepareVerification is called again after each type change, and the replies below are
		// judged against what it prepared.
		question.prepareVerification();
		assertFalse(question.verifyReply("hello"));
		assertFalse(question.shouldCancel());
		assertTrue(question.verifyReply("Hello"));

		question.questionType = QuestionVerification.ARITHMETIC;
		question.prepareVerification();
		assertFalse(question.verifyReply("seven"));
		assertFalse(question.shouldCancel());
		// A reply of "-" sets shouldCancel to true, while a wrong answer such as "seven" leaves it
		// false.
		assertFalse(question.verifyReply("-"));
		assertTrue("the voter cancelled", question.shouldCancel());
	}

	@Test
	public void captchaFollowsItsCaseAndRetrySettings() {
		CaptchaSettings.setisCaseSensitive(false);
		CaptchaSettings.setRetriesLimited(true);
		// With two retries allowed, the test expects a cancel after the second wrong reply, not
		// after the first.
		CaptchaSettings.setRetriesAllowed(2);
		CaptchaVerification captcha = new CaptchaVerification();
		captcha.prepareVerification();
		// The swapped-case letters pass only because case sensitivity was turned off above.
		assertTrue(captcha.verifyReply(swapCase(TrivialCaptcha.getLetters())));

		// The captcha is prepared again before the wrong replies, and the test expects both
		// retries to be available.
		captcha.prepareVerification();
		assertFalse(captcha.verifyReply("?"));
		assertFalse("one retry is left", captcha.shouldCancel());
		assertFalse(captcha.verifyReply("?"));
		assertTrue("no retry is left", captcha.shouldCancel());

		CaptchaSettings.setisCaseSensitive(true);
		captcha.prepareVerification();
		String letters = TrivialCaptcha.getLetters();
		// Letters with no cased characters swap to themselves, so the wrong-case check is skipped
		// for them: "AB3" swaps to "ab3", but "123" stays "123".
		if (!swapCase(letters).equals(letters))
			assertFalse(captcha.verifyReply(swapCase(letters)));
		assertTrue(captcha.verifyReply(letters));
	}

	@Test
	public void onlyDottedQuadsAreAddresses() {
		assertTrue(ProgramUtilities.isValidIpadddress("192.168.0.255"));
		assertFalse(ProgramUtilities.isValidIpadddress("192.168.0.256"));
		assertFalse(ProgramUtilities.isValidIpadddress("192.168.0"));
		assertFalse(ProgramUtilities.isValidIpadddress("STATION-1"));
	}

	/**
	 * Lowers each uppercase character and passes every other character through toUpperCase, so
	 * digits and symbols come back unchanged: "aB3" gives "Ab3".
	 */
	private static String swapCase(String text) {
		StringBuilder swapped = new StringBuilder();
		for (char c : text.toCharArray())
			swapped.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
		return swapped.toString();
	}
}
