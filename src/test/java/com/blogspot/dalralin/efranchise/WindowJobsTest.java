/*
 * Exercises what both windows offer beside the vote, with the server and the station run in this
 * JVM. check() runs the same Help, About and close-question steps on either window, and the test
 * then toggles full screen: the server is brought back by a real Escape key press through
 * java.awt.Robot, the station by its Window Mode button.
 */
package com.blogspot.dalralin.efranchise;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.client.Client;
import com.blogspot.dalralin.efranchise.programUtilities.HTMLViewer;
import com.blogspot.dalralin.efranchise.server.Server;

import java.awt.Frame;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * What both windows offer beside the vote: the help page, the About box, full screen and back
 * (the server's also with Escape), and the question before exiting.
 */
public class WindowJobsTest extends Gui {

	@Test
	public void helpAboutFullScreenAndExitQuestion() throws Exception {
		freshHome();
		Server.main(new String[0]);
		check(window(SERVER), "About E-Franchise Server");
		Frame server = (Frame) window(SERVER);
		click(server, "FullScreen Mode");
		// Full screen is taken to mean an undecorated frame as wide as the screen.
		waitUntil("full screen", () -> server.isUndecorated()
				&& server.getWidth() == Toolkit.getDefaultToolkit().getScreenSize().width);
		// The frame is given focus so the Robot's Escape key reaches it.
		onEdt(() -> server.requestFocus());
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		waitUntil("the window back", () -> !server.isUndecorated() && server.isShowing());

		Client.main(new String[0]);
		Frame client = (Frame) window(CLIENT);
		check(client, "About E-Franchise Client");
		click(client, "FullScreen Mode");
		waitUntil("full screen", client::isUndecorated);
		click(client, "Window Mode");
		waitUntil("the window back", () -> !client.isUndecorated() && client.isShowing());
	}

	/** Help shows help.html, About shows the box, and closing the window asks first. */
	private static void check(Window frame, String about) {
		click(frame, "Help");
		HTMLViewer viewer = find(frame, HTMLViewer.class, v -> true);
		assertTrue(viewer.getUrl(), viewer.getUrl().endsWith("/help.html"));
		click(frame, about);
		click(window("About E-Franchise Software"), "OK");
		// The close event is posted with invokeLater so this thread stays free to answer the
		// Confirm Exit dialog.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		click(window("Confirm Exit"), "No");
		waitUntil("the question gone", () -> !isWindowShowing("Confirm Exit"));
		// Answering No leaves the window open.
		assertTrue(frame.isShowing());
	}
}
