/*
 * Drives one whole Scale of Preference vote through the Swing windows of a server and a station in
 * this JVM, checking the static counts in ScaleOfPreference after each step. Items are typed into
 * text fields by index, then reordered and trimmed in the list before the title and question are
 * set and Done is pressed.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.ScaleOfPreference;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * A whole Scale of Preference vote: the officer configures and starts it, a station casts two
 * ballots and finishes, both over loopback.
 */
public class ScaleOfPreferenceVoteTest extends Gui {

	@Test
	public void stationCastsTwoBallotsThatTheServerCounts() throws Exception {
		freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);
		chooseVoteType(server, "Scale of Preference");

		click(server, "Configure");
		for (String item : new String[] { "Apples", "Bananas", "Cherries", "Dates" }) {
			type(server, 0, item);
			click(server, "Add");
		}
		// The first JList found is taken as the item list.
		JList<?> items = find(server, JList.class, l -> true);
		// Tracing the list from Apples, Bananas, Cherries, Dates: moving Cherries at index 2 up
		// gives Apples, Cherries, Bananas, Dates; moving Apples at index 0 down gives Cherries,
		// Apples, Bananas, Dates; removing index 3 drops Dates, which leaves the order asserted
		// below.
		onEdt(() -> items.setSelectedIndex(2));
		click(server, "Move the selected item at the right upwards");
		onEdt(() -> items.setSelectedIndex(0));
		click(server, "Move the selected item at the left downwards");
		// Selecting and clicking the popup's first item in one EDT task makes the removal act on
		// index 3.
		onEdt(() -> {
			items.setSelectedIndex(3);
			((JMenuItem) items.getComponentPopupMenu().getComponent(0)).doClick();
		});
		assertEquals(Arrays.asList("Cherries", "Apples", "Bananas"), ScaleOfPreference.getOptions());
		type(server, 1, "Fruit vote");
		type(server, 2, "Order the fruit");
		click(server, "Done");
		click(server, "Start Voting");
		waitForText(server, "Voting Stations");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		click(client, "Vote");
		// Waiting for each count before voting again keeps the two ballots from overlapping.
		waitUntil("first vote counted", () -> ScaleOfPreference.getTotalVotes() == 1);
		click(client, "Vote");
		waitUntil("second vote counted", () -> ScaleOfPreference.getTotalVotes() == 2);
		waitForText(server, "2 Votes Cast");
		button(client, "Vote");

		click(client, "Admin");
		click(client, "Finish Voting");
		button(client, "Export to HTML");
		// Finishing disconnects the station, which then shows as the one entry in the finished
		// list, whose model is read on the EDT.
		waitForText(server, "0 Clients Connected");
		assertEquals(1, (int) onEdt(() -> ScaleOfPreference.getFinishedVotingStationsList().getModel().getSize()));
	}
}
