/*
 * Opens each vote type's settings dialog from the server's Vote tab and checks the static settings
 * class behind it. Ticking a box changes the static value at once, so Cancel is checked by waiting
 * for the old value, and OK by reloading the settings from storage and reading them again. The
 * vote type combo box is switched first, so that type's settings button is the one pressed.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.voteTypes.election.ElectionSettings;
import com.blogspot.dalralin.efranchise.voteTypes.grading.GradingSettings;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.SOPSettings;

import java.awt.Window;

import org.junit.Test;

/**
 * Each vote type's settings dialog, opened from Settings > Vote: OK saves, Cancel undoes.
 */
public class VoteTypeSettingsTest extends Gui {

	@Test
	public void voteTypeSettingsDialogsSaveOnOkAndUndoOnCancel() throws Exception {
		freshHome();
		Server.main(new String[0]);
		Window server = window(SERVER);
		click(server, "Settings");
		tab(server, "Vote");

		click(server, "Election Settings");
		click(window("Election Settings"), "Client must vote for each portfolio");
		// The tick is visible in ElectionSettings before either OK or Cancel.
		assertTrue(ElectionSettings.getClientMustVote());
		click(window("Election Settings"), "Cancel");
		waitUntil("the election setting undone", () -> !ElectionSettings.getClientMustVote());
		click(server, "Election Settings");
		click(window("Election Settings"), "Client must vote for each portfolio");
		click(window("Election Settings"), "OK");
		// Reloading from storage shows that OK wrote the value and did not just leave it in
		// memory.
		ElectionSettings.loadSettings();
		assertTrue(ElectionSettings.getClientMustVote());

		// The first combo box on the Vote tab picks the vote type.
		select(server, 0, "Grading");
		click(server, "Grading Settings");
		click(window("Grading Settings"), "Voter must vote for all items");
		click(window("Grading Settings"), "OK");
		GradingSettings.loadSettings();
		assertTrue(GradingSettings.isUserMustVote());
		click(server, "Grading Settings");
		click(window("Grading Settings"), "Voter must vote for all items");
		// A second click unticks it, so Cancel has to bring back the saved true.
		assertFalse(GradingSettings.isUserMustVote());
		click(window("Grading Settings"), "Cancel");
		waitUntil("the grading setting undone", GradingSettings::isUserMustVote);

		// the list order is one of its choices: choosing shuffle after sort clears sort
		select(server, 0, "Scale of Preference");
		click(server, "Scale of Preference Settings");
		click(window("Scale of Preference Settings"), "Sort the list to be scaled");
		click(window("Scale of Preference Settings"), "Shuffle the list to scaled");
		click(window("Scale of Preference Settings"), "OK");
		assertTrue(SOPSettings.isShuffleOptionsList());
		assertFalse(SOPSettings.isSortOptionslist());
	}
}
