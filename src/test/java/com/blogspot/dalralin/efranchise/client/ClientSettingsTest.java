package com.blogspot.dalralin.efranchise.client;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.Gui;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * A station with no server: it tries as often as set and comes back to the Connect screen; its
 * settings are saved, cancelled and restored to their defaults.
 */
public class ClientSettingsTest extends Gui {

	@Test
	public void unreachableServerIsRetriedAndSettingsAreKeptOrUndone() throws Exception {
		freshHome();
		// settings left by an earlier session: two tries, a second apart, a look and feel that
		// cannot be had, in which the station starts with the default one, and a stored password
		ClientSettings.setRetryCount(2);
		ClientSettings.setTimeToWait(1);
		ClientSettings.setLookAndFeel("no.such.LookAndFeel");
		ClientSettings.setPassword(new byte[] { 1, 2, 3 });
		ClientSettings.saveSettings();

		Client.main(new String[0]);
		Window client = window(CLIENT);
		waitForText(client, "Could not Connect");
		button(client, "Connect");

		click(client, "Settings");
		// a stored password is edited, not set anew
		find(client, JButton.class, b -> "Edit Password".equals(b.getText()));
		tab(client, "Connection");
		JTextField retries = find(client, JTextField.class, f -> String.valueOf(f.getToolTipText()).contains("number of times"));
		onEdt(() -> retries.setText("4"));
		click(client, "Save Changes");
		assertEquals(4, ClientSettings.getRetryCount());

		// the window's height alone is changed, while the width keeps the text it was shown with
		click(client, "Settings");
		tab(client, "Display");
		int height = (int) ClientSettings.getWindowDimensions().getHeight();
		JTextField heightField = find(client, JTextField.class, f -> f.getText().equals("" + height));
		onEdt(() -> heightField.setText("" + (height - 50)));
		click(client, "Save Changes");
		assertEquals(height - 50, (int) ClientSettings.getWindowDimensions().getHeight());

		click(client, "Settings");
		click(client, "Automatically Connect To Server");
		assertFalse(ClientSettings.isAutoConnectToServer());
		click(client, "Cancel");
		assertTrue(ClientSettings.isAutoConnectToServer());
		assertEquals(4, ClientSettings.getRetryCount());

		click(client, "Settings");
		click(client, "Restore Defaults");
		click(window("Restore Default Settings"), "Yes");
		waitUntil("the defaults", () -> ClientSettings.getRetryCount() == 5);
	}
}
