package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;
import com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference.ScaleOfPreference;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The officer's configuration kept between runs: the last one is loaded at the next start, and
 * one saved to a .sefvc file is loaded back from it.
 */
public class ConfigurationFileTest extends Gui {

	/** The earlier run of the server, in a JVM of its own: configures a vote and quits. */
	public static void main(String[] args) throws Exception {
		Server.main(new String[0]);
		Window server = window(SERVER);
		configureDrinks(server);
		button(server, "Start Voting");
		System.exit(0);
	}

	@Test
	public void configurationIsLoadedAtStartSavedToAFileAndLoadedBack() throws Exception {
		File home = freshHome();
		Process earlierRun = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djdk.gtk.version=3", "-cp", System.getProperty("java.class.path"),
				ConfigurationFileTest.class.getName()).inheritIO().start();
		assertEquals(0, earlierRun.waitFor());

		Server.main(new String[0]);
		Window server = window(SERVER);
		assertTrue(ServerSettings.getCurrentVoteType() instanceof ScaleOfPreference);
		assertEquals("Drinks", ScaleOfPreference.getTitle());
		assertEquals(Arrays.asList("Tea", "Coffee"), ScaleOfPreference.getOptions());

		click(server, "Configure");
		click(server, "Save Configuration");
		choose("Save", new File(home, "drinks"));
		File saved = new File(home, "drinks.sefvc");
		waitUntil("the saved file", saved::exists);
		type(server, 0, "Juice");
		click(server, "Add");
		assertEquals(3, ScaleOfPreference.getOptions().size());

		click(server, "Load Configuration");
		choose("Open", saved);
		waitUntil("the file loaded", () -> ScaleOfPreference.getOptions().size() == 2);
		assertEquals("Drinks", ScaleOfPreference.getTitle());
	}
}
