/*
 * Runs the server and then a client inside this one JVM, driving both through the Gui helpers. It
 * first checks that voting refuses to start without portfolios. It then adds two portfolios and
 * two aspirants to each, giving the first aspirant a party and a generated picture. One ballot is
 * cast with one aspirant chosen per portfolio. Finally the test ends voting and exports the
 * results to HTML twice, declining to overwrite the second time.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.programUtilities.components.PicturePreviewPanel;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.voteTypes.election.Aspirant;
import com.blogspot.dalralin.efranchise.voteTypes.election.Election;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * An Election from configuration to exported results: portfolios, aspirants with a picture, a
 * station's thumbprints, End Voting with the station still connected.
 */
public class ElectionVoteTest extends Gui {

	@Test
	public void electionIsConfiguredVotedAndItsResultsExported() throws Exception {
		// The fresh home must be set before Server.main, so the server reads its settings from an
		// empty directory.
		File home = freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);

		// an election without portfolios is not complete: voting does not start
		click(server, "Configure");
		type(server, 0, "SRC Elections");
		type(server, 1, "Student council");
		click(server, "Done");
		click(server, "Start Voting");
		// Dismisses the warning that Start Voting raised for the configuration that has no
		// portfolios.
		click(window("Server not configured"), "OK");

		click(server, "Configure");
		click(server, "Edit Portfolio");
		Window portfolios = window("Edit Portfolio");
		for (String name : new String[] { "President", "Secretary" }) {
			click(portfolios, "Create New");
			// After each Create New, the name goes into the dialog's first editable field.
			type(portfolios, 0, name);
		}
		click(portfolios, "OK");

		// the screen opens again on the first portfolio, ready for its aspirants
		click(server, "Done");
		click(server, "Configure");
		click(server, "Edit Aspirants");
		Window aspirants = window("Edit Aspirants");
		addAspirant(aspirants, 0, "Mensah", "Kofi");
		// The party goes into the aspirants dialog's first editable field while Mensah is still
		// the current aspirant.
		type(aspirants, 0, "Blue Party");
		File picture = new File(home, "mensah.png");
		// Writes a blank 40 by 60 PNG, so the picture chooser has a real image file to load.
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
		PicturePreviewPanel aspirantPicture = find(aspirants, PicturePreviewPanel.class,
				p -> p.getToolTipText().contains("candidate"));
		// A mouse press on the label inside the picture panel opens the chooser titled "Aspirant's
		// Picture".
		press(find(aspirantPicture, JLabel.class, l -> true));
		choose("Aspirant's Picture", picture);
		addAspirant(aspirants, 0, "Owusu", "Ama");
		addAspirant(aspirants, 1, "Boateng", "Yaw");
		addAspirant(aspirants, 1, "Asante", "Esi");
		// Enter in a name field keeps the name with the aspirant, not the portfolio
		JTextField lastName = (JTextField) editable(aspirants).get(3);
		// Fires the field's action listeners the way Enter would.
		onEdt(lastName::postActionEvent);
		assertEquals("Secretary", Election.getPortfolios().get(1).getName());
		click(aspirants, "OK");
		Aspirant mensah = Election.getPortfolios().get(0).getAspirants().get(0);
		assertNotNull(mensah.getAspirantPicture());
		assertEquals("Blue Party", mensah.getPoliticalAffiliation());
		click(server, "Done");
		click(server, "Start Voting");
		waitForText(server, "Total Votes Cast");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		// The client's buttons read "Vote for Mr.", then the other names, then the last name.
		click(client, "Vote for Mr. Kofi Mensah");
		click(client, "Next");
		click(client, "Vote for Mr. Yaw Boateng");
		click(client, "Next");
		click(client, "Finish");
		waitUntil("the ballot counted", () -> Election.getTotalVotesCast() == 1);

		click(server, "Home");
		AbstractButton voteButton = button(server, "End Voting");
		// Sends a key press of Shift with the Shift modifier to the End Voting button.
		onEdt(() -> voteButton.dispatchEvent(new KeyEvent(voteButton, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
		click(server, "View Vote Progress");
		waitForText(server, "Total Votes Cast");
		// The total is read from the label found by its tool tip. It must show 1 for the single
		// ballot.
		assertEquals("1", text(find(server, JLabel.class, l -> "The total number of votes cast by all stations".equals(l.getToolTipText()))));
		click(server, "Home");
		click(server, "End Voting");
		click(window("End Voting"), "Yes");
		click(server, "View Details");
		click(server, "Export To HTML");
		File export = new File(home, "results");
		choose("Save", export);
		File written = new File(home, "results.html");
		waitUntil("the export", written::exists);
		String html = new String(Files.readAllBytes(written.toPath()), "UTF-8");
		assertTrue(html, html.contains("Mr. Kofi Mensah") && html.contains("Mr. Yaw Boateng"));
		// With one ballot cast, each chosen aspirant holds 1 of 1 votes in their portfolio, which
		// the check expects to appear as 100.00.
		assertTrue(html, html.contains("100.00"));
		// a second export under the same name asks before it overwrites the first
		click(server, "Export To HTML");
		choose("Save", export);
		// Answering No keeps the first export and cancels the second.
		click(window("File Collision"), "No");
	}

	/**
	 * Selects the portfolio's row in the first list, creates an aspirant, and types the names into
	 * editable fields 3 and 4.
	 */
	private static void addAspirant(Window dialog, int portfolio, String lastName, String otherNames) {
		row(dialog, 0, portfolio);
		click(dialog, "Create New");
		type(dialog, 3, lastName);
		type(dialog, 4, otherNames);
	}
}
