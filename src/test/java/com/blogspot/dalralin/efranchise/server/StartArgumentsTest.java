package com.blogspot.dalralin.efranchise.server;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.Gui;

import java.awt.Window;
import java.io.File;

import org.junit.Test;

/**
 * The server's start arguments: reset forgets the settings an earlier run saved, noplugin leaves
 * the jars in plugins/ unloaded.
 */
public class StartArgumentsTest extends Gui {

	/** The earlier run, in a JVM of its own: saves a setting and quits. */
	public static void main(String[] args) throws Exception {
		Server.main(new String[0]);
		Window server = window(SERVER);
		click(server, "Settings");
		tab(server, "Vote");
		click(server, "Allow only one vote per IP Address");
		click(server, "Save Changes");
		button(server, "Start Voting");
		System.exit(ServerSettings.isOneVotePerIP() ? 0 : 1);
	}

	@Test
	public void resetForgetsSettingsAndNopluginLoadsNoJar() throws Exception {
		File home = freshHome();
		File plugins = new File(home, "work/plugins");
		plugins.mkdirs();
		PluginTest.buildPlugin(new File("src/test/plugin/showofhands").getAbsoluteFile(), new File(plugins, "showofhands.jar"), null);
		Process earlierRun = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djdk.gtk.version=3", "-cp", System.getProperty("java.class.path"),
				StartArgumentsTest.class.getName()).inheritIO().start();
		assertEquals(0, earlierRun.waitFor());
		System.setProperty("user.dir", plugins.getParent());

		Server.main(new String[] { "reset", "noplugin" });
		window(SERVER);
		assertFalse(ServerSettings.isOneVotePerIP());
		assertTrue(Server.getPluggedInVoteTypes().isEmpty());
	}
}
