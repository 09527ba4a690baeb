/*
 * Builds a plug-in jar from test sources, points the server's working directory at the plugins
 * folder's parent, and follows the plug-in's vote type from the permission request through saving
 * and loading its configuration, one vote from a station in this JVM, and deletion from the
 * Installed Plugins tab. The station's checks look at the ballot class's loader and protection
 * domain, which come from the jar and the granted permission. buildPlugin compiles with the system
 * Java compiler on the test's own class path, so the plug-in can use the program's classes.
 */
package com.blogspot.dalralin.efranchise.server;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.client.ClientPluginLoader;
import com.blogspot.dalralin.efranchise.programUtilities.VoteType;

import com.blogspot.dalralin.efranchise.Gui;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.nio.file.Files;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * A vote type from a plug-in jar in plugins/: its permissions granted by the officer, offered under
 * Settings > Vote, voted on by a station that loads the jar with the permission recorded in
 * plugins/.policy, then deleted.
 */
public class PluginTest extends Gui {

	@Test
	public void pluginVoteTypeIsOfferedVotedOnAndDeleted() throws Exception {
		File home = freshHome();
		// The server looks for plugins under user.dir, which is set below to this folder's parent.
		File plugins = new File(home, "work/plugins");
		plugins.mkdirs();
		File jar = new File(plugins, "showofhands.jar");
		// The jar's manifest requests the permissions named minimal.
		buildPlugin(new File("src/test/plugin/showofhands").getAbsoluteFile(), jar, "minimal");
		// a jar asking for a level that does not exist is refused alone
		Manifest bogus = new Manifest();
		bogus.getMainAttributes().putValue("Manifest-Version", "1.0");
		bogus.getMainAttributes().putValue("E-Franchise-Permissions", "Bogus");
		// An empty jar whose manifest holds only the unknown level.
		new JarOutputStream(new FileOutputStream(new File(plugins, "bogus.jar")), bogus).close();
		System.setProperty("user.dir", plugins.getParent());

		// Server.main gets its own thread so this one can answer the Permission Request that comes
		// before the server window.
		new Thread(() -> Server.main(new String[0])).start();
		// the grant is written to plugins/.policy, which the station reads
		click(window("Permission Request"), "Allow Permanently");
		Window server = window(SERVER);
		chooseVoteType(server, "Show of Hands");
		click(server, "Configure");
		click(server, "Save Configuration");
		// The server adds the .sefvc extension to the name chosen, as the next line expects.
		choose("Save", new File(home, "hands"));
		File saved = new File(home, "hands.sefvc");
		waitUntil("the saved file", saved::exists);
		// The current vote type is kept so that loading shows up as a different instance.
		VoteType before = ServerSettings.getCurrentVoteType();
		click(server, "Load Configuration");
		choose("Open", saved);
		waitUntil("the plug-in's configuration loaded", () -> ServerSettings.getCurrentVoteType() != before);
		assertEquals("Show of Hands", ServerSettings.getCurrentVoteType().getName());
		click(server, "Done");
		click(server, "Start Voting");

		Client.main(new String[0]);
		Window client = window(CLIENT);
		click(client, "Raise Hand");
		waitUntil("the hand counted", () -> ServerSettings.getCurrentVoteType().getVoteCastCount() == 1);
		// The ballot panel is found by class name, since its class comes from the jar and not from
		// the test class path.
		JPanel ballot = find(client, JPanel.class, p -> p.getClass().getName().equals("showofhands.HandsBallot"));
		assertTrue(ballot.getClass().getClassLoader() instanceof ClientPluginLoader);
		ProtectionDomain domain = ballot.getClass().getProtectionDomain();
		// The grant lets the plug-in write its own jar but not read a file elsewhere in home.
		assertTrue(domain.implies(new FilePermission(jar.toURI().toURL().getPath(), "write")));
		assertFalse(domain.implies(new FilePermission(new File(home, "elsewhere").getPath(), "read")));

		click(server, "Settings");
		tab(server, "Installed Plugins");
		JTree tree = find(server, JTree.class, t -> true);
		onEdt(() -> {
			// Expanding row 1 makes row 2 its first child, which is taken as the plug-in's entry.
			tree.expandRow(1);
			tree.setSelectionRow(2);
		});
		click(server, "Delete Plugin");
		click(server, "Save Changes");
		assertTrue(ServerSettings.getBlockedPlugins().contains("showofhands.ShowOfHands"));
		// Once deleted, the vote type is listed as blocked and its class can no longer be loaded.
		assertNull(Server.loadPluginClass("showofhands/ShowOfHands.class"));
	}

	/** Compiles the plug-in's sources (test data) and packs them in name order, its vote type last, asking for the permissions given. */
	static void buildPlugin(File sources, File jar, String permissions) throws Exception {
		// The classes are compiled into a fresh temporary folder.
		File classes = Files.createTempDirectory("plugin").toFile();
		File[] files = sources.listFiles();
		// Four slots hold -cp, the class path, -d and the output folder, then one slot per source
		// file.
		String[] args = new String[files.length + 4];
		args[0] = "-cp";
		args[1] = System.getProperty("java.class.path");
		args[2] = "-d";
		args[3] = classes.getPath();
		for (int i = 0; i < files.length; i++)
			args[i + 4] = files[i].getPath();
		// The compiler's run returns 0 only when compilation succeeds.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
		String[] names = new File(classes, "showofhands").list();
		// Sorting fixes the entry order instead of leaving it to the file system's listing.
		Arrays.sort(names);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		// A null permissions argument leaves the attribute out of the manifest.
		if (permissions != null)
			manifest.getMainAttributes().putValue("E-Franchise-Permissions", permissions);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			for (String name : names) {
				out.putNextEntry(new JarEntry("showofhands/" + name));
				out.write(Files.readAllBytes(new File(classes, "showofhands/" + name).toPath()));
				out.closeEntry();
			}
		}
	}
}
