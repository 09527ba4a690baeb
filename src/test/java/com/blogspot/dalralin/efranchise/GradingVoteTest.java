/*
 * Makes Grading the server's vote type and configures a title, comments, two options and three
 * questions. It then removes the third question through its list's popup menu. A client started in
 * the same JVM shows two radio buttons per remaining question, picks one for each and votes. The
 * test waits for the server to count that vote, then finishes voting on the station and exports
 * its results. The export must list only the two remaining questions.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;
import com.blogspot.dalralin.efranchise.voteTypes.grading.Grading;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * A Grading vote: options and questions (one removed again), a station grades and finishes,
 * then views and exports the results the server sent it.
 */
public class GradingVoteTest extends Gui {

	@Test
	public void stationGradesAndExportsItsResults() throws Exception {
		File home = freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);
		chooseVoteType(server, "Grading");

		click(server, "Configure");
		type(server, 0, "Canteen survey");
		type(server, 1, "Grade each service");
		for (String option : new String[] { "Good", "Poor" }) {
			type(server, 2, option);
			click(server, "Add Option");
		}
		for (String question : new String[] { "Food", "Service", "Price" }) {
			type(server, 3, question);
			click(server, "Add Question");
		}
		// The questions list is recognised by a tool tip containing "graded".
		JList<?> questions = find(server, JList.class, l -> l.getToolTipText().contains("graded"));
		onEdt(() -> {
			questions.setSelectedIndex(2);
			((JMenuItem) questions.getComponentPopupMenu().getComponent(1)).doClick();
		});
		assertEquals(Arrays.asList("Food", "Service"), Grading.getQuestions());
		click(server, "Done");
		click(server, "Start Voting");
		waitForText(server, "Voting");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		button(client, "Vote");
		List<JRadioButton> grades = all(client, JRadioButton.class);
		// Two questions times two options give four radio buttons.
		assertEquals(4, grades.size());
		onEdt(() -> {
			grades.get(0).doClick();
			// Picks buttons 0 and 3, one from each pair.
			grades.get(3).doClick();
		});
		click(client, "Vote");
		// Polls until the server's vote type counts one vote cast.
		waitUntil("the grades counted", () -> ServerSettings.getCurrentVoteType().getVoteCastCount() == 1);
		// Waits for the Vote button to be enabled again after the vote.
		button(client, "Vote");

		click(client, "Admin");
		click(client, "Finish Voting");
		click(client, "Export to HTML");
		choose("Save", new File(home, "station"));
		File written = new File(home, "station.html");
		waitUntil("the export", written::exists);
		String html = new String(Files.readAllBytes(written.toPath()), "UTF-8");
		assertTrue(html, html.contains("Food") && html.contains("Service") && !html.contains("Price"));
		click(client, "Home");
		click(client, "View Results");
		button(client, "Export to HTML");
	}
}
