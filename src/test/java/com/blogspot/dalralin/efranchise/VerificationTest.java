package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.programUtilities.TrivialCaptcha;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;
import com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators.IDSettings;

import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The server's checks on a station and its voters: the allowed-ID list, the question and the
 * captcha (each first answered wrongly), and a blocked IP on the next connection.
 */
public class VerificationTest extends Gui {

	@Test
	public void stationsAndVotersAreVerified() throws Exception {
		freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);
		click(server, "Settings");
		tab(server, "Vote");
		// Cancel undoes a change to the ID settings
		click(server, "ID Verification");
		click(window("ID Authenticator Settings"), "Allow only specific IDs");
		click(window("ID Authenticator Settings"), "Cancel");
		// The ID settings are static, so the undone choice is read straight from IDSettings.
		waitUntil("the ID setting undone", () -> !IDSettings.isAllowSpecific());
		// Turning the check on again is what opens the ID dialog anew.
		click(server, "ID Verification"); // off, and on again
		click(server, "ID Verification");
		Window idSettings = window("ID Authenticator Settings");
		click(idSettings, "Allow only specific IDs");
		// Field 0 takes the allowed IDs, here only STATION-1.
		type(idSettings, 0, "STATION-1");
		click(idSettings, "OK");
		click(server, "Question Verification");
		click(server, "Captcha Verification");
		click(window("Captcha Verification Settings"), "OK");
		click(server, "Save Changes");
		configureDrinks(server);
		click(server, "Start Voting");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		// The station connects on start with its own ID, which is not on the list, so the server
		// refuses it.
		waitForText(client, "Your ID is not allowed");

		click(client, "Settings");
		// The ID field is found by its tooltip.
		JTextField id = find(client, JTextField.class, f -> "The unique identifier sent to the server for authentication."
				.equals(f.getToolTipText()));
		onEdt(() -> id.setText("STATION-1"));
		click(client, "Save Changes");
		click(client, "Connect");
		answerQuestion(false);
		answerQuestion(true);
		answerCaptcha(false);
		answerCaptcha(true);
		click(client, "Vote");
		waitUntil("the vote counted", () -> ServerSettings.getCurrentVoteType().getVoteCastCount() == 1);
		// the next voter at this station is verified in turn
		answerQuestion(true);
		answerCaptcha(true);
		button(client, "Vote");

		click(client, "Admin");
		click(client, "Finish Voting");
		click(client, "Home");
		click(client, "Disconnect");
		click(server, "Settings");
		tab(server, "Connection");
		// The IP entry is the Connection tab field set to 8 columns.
		JTextField ip = find(server, JTextField.class, f -> f.getColumns() == 8);
		onEdt(() -> ip.setText("127.0.0.1"));
		click(server, "Add IP");
		click(server, "Save Changes");
		assertTrue(ServerSettings.getBlockedips().contains("127.0.0.1"));
		click(client, "Connect");
		waitForText(client, "Your IP has been blocked");
	}

	private static void answerQuestion(boolean right) {
		Window dialog = window("Security Verification");
		// The question is the label that starts with "Find the".
		String question = text(find(dialog, JLabel.class, l -> text(l).startsWith("Find the")));
		// For example "Find the product of 6 and 7" gives a = 6, b = 7 and the answer 42; a
		// difference is taken as a − b in the order shown.
		Matcher m = Pattern.compile("(sum of|product of|difference between) (\\d+) and (\\d+)").matcher(question);
		assertTrue(question, m.find());
		int a = Integer.parseInt(m.group(2)), b = Integer.parseInt(m.group(3));
		int answer = m.group(1).startsWith("sum") ? a + b : m.group(1).startsWith("product") ? a * b : a - b;
		// Adding 1 gives a wrong answer whatever the operation.
		type(dialog, 0, right ? String.valueOf(answer) : String.valueOf(answer + 1));
		click(dialog, "OK");
		waitUntil("the question answered", () -> !dialog.isShowing());
	}

	private static void answerCaptcha(boolean right) {
		Window dialog = window("Captcha Verification");
		// The expected letters are read from TrivialCaptcha itself.
		type(dialog, 0, right ? TrivialCaptcha.getLetters() : "wrong");
		click(dialog, "OK");
		waitUntil("the captcha answered", () -> !dialog.isShowing());
	}
}
