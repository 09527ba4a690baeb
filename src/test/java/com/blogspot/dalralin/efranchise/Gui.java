package com.blogspot.dalralin.efranchise;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;

/**
 * Drives the programs' Swing windows from a test, as a user would: finds windows, buttons and
 * fields by their text, clicks and types on the event thread, and waits for what should follow.
 */
public class Gui {
	public static final String SERVER = "E-Franchise Server", CLIENT = "E-Franchise Client";

	/**
	 * Lets the pages the programs' viewers load finish before the test's JVM exits: WebKit may
	 * crash when the JVM exits in the middle of a load.
	 */
	@After
	public void letPagesFinish() throws Exception {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			Platform.runLater(done::countDown);
			done.await(10, TimeUnit.SECONDS);
			sleep(500);
		}
	}

	/** Gives this test JVM a home of its own, before any settings are read. */
	public static File freshHome() throws Exception {
		File home = Files.createTempDirectory("efranchise-home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		return home;
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(100);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static <T> T onEdt(Callable<T> task) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(task.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (failure.get() != null)
			throw new AssertionError(failure.get());
		return result.get();
	}

	public static void onEdt(Runnable task) {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	static String titleOf(Window w) {
		if (w instanceof Frame)
			return ((Frame) w).getTitle();
		if (w instanceof Dialog)
			return ((Dialog) w).getTitle();
		return "";
	}

	/** The showing window whose title holds the text. */
	public static Window window(String title) {
		AtomicReference<Window> found = new AtomicReference<>();
		waitUntil("window " + title, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && titleOf(w) != null && titleOf(w).contains(title))
					found.set(w);
			return found.get() != null;
		});
		return found.get();
	}

	public static boolean isWindowShowing(String title) {
		return onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && titleOf(w) != null && titleOf(w).contains(title))
					return true;
			return false;
		});
	}

	static void walk(Component c, List<Component> out) {
		if (!c.isShowing())
			return;
		out.add(c);
		if (c instanceof JMenu)
			for (Component k : ((JMenu) c).getMenuComponents())
				walk(k, out);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				walk(k, out);
	}

	public static String text(Component c) {
		String t = null;
		if (c instanceof AbstractButton)
			t = ((AbstractButton) c).getText();
		else if (c instanceof JLabel)
			t = ((JLabel) c).getText();
		else if (c instanceof JTextComponent)
			t = ((JTextComponent) c).getText();
		return t == null ? "" : t.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	static String tip(Component c) {
		String tip = c instanceof JComponent ? ((JComponent) c).getToolTipText() : null;
		return tip == null ? "" : tip;
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		return onEdt(() -> {
			List<Component> out = new ArrayList<>();
			walk(root, out);
			List<T> found = new ArrayList<>();
			for (Component c : out)
				if (type.isInstance(c))
					found.add(type.cast(c));
			return found;
		});
	}

	/** Waits for a showing component of the type that passes the test. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		AtomicReference<T> found = new AtomicReference<>();
		waitUntil("a " + type.getSimpleName() + " in " + titleOf((Window) SwingUtilities.getRoot(root)),
				() -> {
					for (T c : all(root, type))
						if (test.test(c)) {
							found.set(c);
							return true;
						}
					return false;
				});
		return found.get();
	}

	/** Whether some showing label, button or field of the window shows the text. */
	public static boolean shows(Container root, String text) {
		for (Component c : all(root, Component.class))
			if (text(c).contains(text))
				return true;
		return false;
	}

	public static void waitForText(Container root, String text) {
		waitUntil("'" + text + "' on screen", () -> shows(root, text));
	}

	/** Waits for an enabled button whose text (or, for one without text, tool tip) holds the text. */
	public static AbstractButton button(Container root, String text) {
		AtomicReference<AbstractButton> found = new AtomicReference<>();
		waitUntil("button " + text, () -> {
			AbstractButton near = null;
			for (AbstractButton b : all(root, AbstractButton.class)) {
				if (!b.isEnabled())
					continue;
				if (text(b).equals(text)) {
					found.set(b);
					return true;
				}
				if (near == null && (text(b).contains(text) || text(b).isEmpty() && tip(b).contains(text)))
					near = b;
			}
			found.set(near);
			return near != null;
		});
		return found.get();
	}

	public static void tab(Container root, String title) {
		JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
		onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	/** Selects the item whose text holds the given text in the n-th combo box of the window. */
	public static void select(Container root, int n, String item) {
		waitUntil("combo box " + n, () -> all(root, JComboBox.class).size() > n);
		JComboBox<?> box = all(root, JComboBox.class).get(n);
		onEdt(() -> {
			for (int i = 0; i < box.getItemCount(); i++)
				if (String.valueOf(box.getItemAt(i)).contains(item)) {
					box.setSelectedIndex(i);
					return;
				}
			throw new AssertionError("no item " + item);
		});
	}

	/** Clicks later on the event thread, so that a modal dialog it opens does not hold the test. */
	public static void click(Container root, String text) {
		AbstractButton b = button(root, text);
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> {
		});
	}

	/** Types into the n-th editable text component of the window. */
	public static void type(Container root, int n, String text) {
		waitUntil("text field " + n, () -> editable(root).size() > n);
		JTextComponent field = editable(root).get(n);
		onEdt(() -> field.setText(text));
	}

	static List<JTextComponent> editable(Container root) {
		List<JTextComponent> fields = new ArrayList<>();
		for (JTextComponent t : all(root, JTextComponent.class))
			if (t.isEditable())
				fields.add(t);
		return fields;
	}

	/** Selects a row of the n-th list of the window. */
	public static void row(Container root, int n, int row) {
		waitUntil("list " + n, () -> all(root, JList.class).size() > n);
		JList<?> list = all(root, JList.class).get(n);
		onEdt(() -> list.setSelectedIndex(row));
	}

	/** Presses the mouse on the component, later on the event thread. */
	public static void press(Component c) {
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	/** Makes the type the server's vote type in its settings, with the given settings of the Vote tab turned on. */
	public static void chooseVoteType(Window server, String type, String... voteSettings) {
		click(server, "Settings");
		tab(server, "Vote");
		select(server, 0, type);
		for (String setting : voteSettings)
			click(server, setting);
		click(server, "Save Changes");
	}

	/**
	 * Makes Scale of Preference the server's vote type, with the given settings of its Vote tab
	 * turned on, and configures a vote on two drinks.
	 */
	public static void configureDrinks(Window server, String... voteSettings) {
		chooseVoteType(server, "Scale of Preference", voteSettings);
		click(server, "Configure");
		for (String item : new String[] { "Tea", "Coffee" }) {
			type(server, 0, item);
			click(server, "Add");
		}
		type(server, 1, "Drinks");
		click(server, "Done");
	}

	/** Answers the file chooser dialog that the click opened with the file. */
	public static void choose(String dialogTitle, File file) {
		Window dialog = window(dialogTitle);
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
