package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * With one vote per IP address, a station's address votes once: connecting again from it is
 * refused with the reason.
 */
public class OneVotePerIPTest extends Gui {

	@Test
	public void secondConnectionFromAnAddressThatVotedIsRefused() throws Exception {
		freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);
		configureDrinks(server, "Allow only one vote per IP Address");
		click(server, "Start Voting");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		click(client, "Vote");
		waitUntil("the vote counted", () -> ServerSettings.getCurrentVoteType().getVoteCastCount() == 1);
		waitForText(client, "reconnect");
		click(client, "Admin");
		click(client, "Connect");
		waitForText(client, "You are not allowed multiple votes");

		// the vote type cannot change while voting: the settings show the current one again
		click(server, "Settings");
		tab(server, "Vote");
		JComboBox<?> voteType = all(server, JComboBox.class).get(0);
		SwingUtilities.invokeLater(() -> voteType.setSelectedItem("Grading"));
		click(window("Cannot change vote type"), "OK");
		waitUntil("the current vote type shown", () -> "Scale of Preference".equals(voteType.getSelectedItem()));
	}
}
