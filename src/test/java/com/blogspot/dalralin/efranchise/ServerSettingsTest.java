/*
 * Checks the server's settings screen against the static ServerSettings values it writes. Each
 * section opens Settings afresh, changes some controls, then uses Save Changes, Cancel or Restore
 * Defaults, and the assertions read the stored values straight after. The sections run in order,
 * each starting from what the one before left saved.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;

import java.awt.Window;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The officer's settings: Save keeps a change, Cancel undoes one, Restore Defaults brings the
 * defaults back.
 */
public class ServerSettingsTest extends Gui {

	@Test
	public void settingsAreSavedCancelledAndRestored() throws Exception {
		freshHome();
		// a look and feel that cannot be had: the server starts with the default one
		ServerSettings.setLookAndFeel("no.such.LookAndFeel");
		ServerSettings.saveSettings();
		Server.main(new String[0]);
		Window server = window(SERVER);

		click(server, "Settings");
		click(server, "Automatically load last used configuration");
		tab(server, "Connection");
		// The primary port field is found by its default text, 5001.
		JTextField primaryPort = find(server, JTextField.class, f -> "5001".equals(f.getText()));
		onEdt(() -> primaryPort.setText("6001"));
		click(server, "Save Changes");
		assertEquals(6001, ServerSettings.getPrimaryPort());
		// The auto-load box starts ticked, so the single click above turned it off.
		assertFalse(ServerSettings.autoLoadLastConfiguration());

		click(server, "Settings");
		tab(server, "Vote");
		click(server, "Allow only one vote per IP Address");
		// The tick already shows in ServerSettings before saving, so Cancel has to put the old
		// value back, as the next assertion checks.
		assertTrue(ServerSettings.isOneVotePerIP());
		click(server, "Cancel");
		assertFalse(ServerSettings.isOneVotePerIP());

		// saved vote settings show when the settings open again
		click(server, "Settings");
		tab(server, "Vote");
		click(server, "Allow only one vote per IP Address");
		click(server, "Allow Voters to keep voting when server cannot be reached");
		click(server, "Save Changes");
		click(server, "Settings");
		tab(server, "Vote");
		assertTrue(button(server, "Allow only one vote per IP Address").isSelected());
		assertTrue(button(server, "Allow Voters to keep voting when server cannot be reached").isSelected());
		click(server, "Cancel");

		click(server, "Settings");
		click(server, "Restore Defaults");
		click(window("Restore Default Settings"), "Yes");
		// Restore Defaults takes effect after the Yes dialog closes, so the port is polled rather
		// than read at once.
		waitUntil("the default port", () -> ServerSettings.getPrimaryPort() == 5001);
		assertTrue(ServerSettings.autoLoadLastConfiguration());
	}
}
