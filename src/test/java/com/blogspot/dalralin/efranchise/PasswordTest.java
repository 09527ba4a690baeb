/*
 * Runs the server and a station in this JVM and gives each its own password, then checks that a
 * wrong password leaves the guarded screen shut and the right one opens it. setPassword and
 * confirm drive the two password dialogs by field index, and each waits for its dialog to close so
 * the next lookup cannot find the old one.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.server.Server;

import java.awt.Window;

import org.junit.Test;

/**
 * Passwords set in each program's settings guard the officer's End Voting while a station still
 * votes, and the station's Admin button.
 */
public class PasswordTest extends Gui {

	@Test
	public void passwordsGuardEndVotingAndTheAdminButton() throws Exception {
		freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);
		click(server, "Settings");
		tab(server, "General");
		click(server, "Enable Password Protection");
		setPassword("officer");
		click(server, "Save Changes");
		configureDrinks(server);
		click(server, "Start Voting");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		// Looking up the Vote button first makes sure the ballot screen is up before Admin is
		// pressed.
		button(client, "Vote");
		click(client, "Admin");
		click(client, "Settings");
		click(client, "Enable Password Protection");
		setPassword("station");
		click(client, "Save Changes");
		click(client, "Continue Voting");

		click(client, "Admin");
		confirm("guess");
		// A refused password brings up no screen to wait for, so a fixed pause lets a wrongly
		// opened Finish Voting screen appear before the check.
		sleep(500);
		assertFalse(shows(client, "Finish Voting"));
		click(client, "Admin");
		confirm("station");
		button(client, "Finish Voting");

		click(server, "Home");
		click(server, "End Voting");
		click(window("End Voting"), "Yes");
		// The wrong officer password must leave voting running, which is read from Server's static
		// state.
		confirm("guess");
		assertTrue(Server.isVotingInProgress());
		click(server, "End Voting");
		click(window("End Voting"), "Yes");
		confirm("officer");
		button(server, "View Details");
		assertFalse(Server.isVotingInProgress());
	}

	private static void setPassword(String password) {
		Window dialog = window("Set a new password");
		type(dialog, 0, password);
		// The same text goes into both fields, as the dialog takes the new password twice.
		type(dialog, 1, password);
		click(dialog, "OK");
		waitUntil("the password set", () -> !dialog.isShowing());
	}

	private static void confirm(String password) {
		Window dialog = window("Confirm Password");
		type(dialog, 0, password);
		click(dialog, "OK");
		waitUntil("the password checked", () -> !dialog.isShowing());
	}
}
