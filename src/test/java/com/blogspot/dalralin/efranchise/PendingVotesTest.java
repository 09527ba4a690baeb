package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.server.Server;
import com.blogspot.dalralin.efranchise.server.ServerSettings;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Where the server lets stations vote while it cannot be reached, a station's votes cast while
 * the server is gone are kept and sent once the station connects to it again.
 */
public class PendingVotesTest extends Gui {

	/** The server, in a JVM of its own: "first" configures and starts the vote, "again" resumes it. */
	public static void main(String[] args) throws Exception {
		Server.main(new String[0]);
		Window server = window(SERVER);
		if (args[0].equals("first"))
			configureDrinks(server, "Allow Voters to keep voting when server cannot be reached");
		click(server, "Start Voting");
		System.out.println("VOTING");
		waitUntil("three votes", () -> ServerSettings.getCurrentVoteType().getVoteCastCount() == 3);
		System.exit(0);
	}

	@Test
	public void votesCastWhileTheServerIsGoneAreSentWhenItIsBack() throws Exception {
		File home = freshHome();
		Process first = startServer(home, "first");
		Client.main(new String[0]);
		Window client = window(CLIENT);
		click(client, "Vote");
		button(client, "Vote"); // the first server counted it and answered
		first.destroyForcibly().waitFor();
		sleep(3000);

		click(client, "Vote");
		button(client, "Vote");
		click(client, "Vote");
		waitForText(client, "2 votes pending");

		Process again = startServer(home, "again");
		click(client, "Admin");
		click(client, "Connect");
		waitUntil("the pending votes sent", () -> !shows(client, "votes pending"));
		// the server's replies to the resent votes were read, so a new vote is answered in step
		click(client, "Vote");
		waitForText(client, "Success");
		assertTrue("the server counts both and the new one", again.waitFor(40, TimeUnit.SECONDS));
		assertEquals(0, again.exitValue());
	}

	private static Process startServer(File home, String run) throws Exception {
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djdk.gtk.version=3", "-cp", System.getProperty("java.class.path"),
				PendingVotesTest.class.getName(), run).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		for (String line = out.readLine(); !"VOTING".equals(line); line = out.readLine())
			assertNotNull("the server stopped", line);
		new Thread(() -> out.lines().count()).start();
		return server;
	}
}
