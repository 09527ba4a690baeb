/*
 * Unit checks of shared helpers, run without either program: a number-range filter on a text
 * field's document, NotificationBox timing, two HTMLViewer instances and the title font size.
 * Swing objects are built and read on the event thread through onEdt, and freshHome runs once
 * before all tests.
 */
package com.blogspot.dalralin.efranchise.programUtilities;

import static com.blogspot.dalralin.efranchise.Gui.*;
import static org.junit.Assert.*;

import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.Window;

import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shared pieces both programs rest on: number fields, the notification box's timing, the
 * HTML viewers and the title font.
 */
public class ProgramUtilitiesTest {

	@BeforeClass
	public static void home() throws Exception {
		freshHome();
	}

	@Test
	public void aNumberFieldPutsBackAnEditThatLeavesNoNumberInRange() throws Exception {
		JTextField field = new JTextField();
		AbstractDocument document = (AbstractDocument) field.getDocument();
		// The filter admits only edits that leave a number from -100 to 100.
		document.setDocumentFilter(new NumberFieldDocument(-100, 100));
		field.setText("-3");
		// Inserting 5 at the front would give "5-3", which is no number, so the text stays "-3".
		document.insertString(0, "5", null);
		assertEquals("-3", field.getText());
		// A replace over an empty range is another way to insert, and it is refused the same way.
		document.replace(0, 0, "5", null);
		assertEquals("-3", field.getText());
		// Appending 00 would give "-300", a number outside -100 to 100, so it is put back too.
		document.insertString(2, "00", null);
		assertEquals("-3", field.getText());
	}

	@Test
	public void aMessageStaysForItsOwnDelayFromWhenItIsShown() {
		// The first message shows at 0 ms for 2000 ms and the second at about 1000 ms for 2000 ms;
		// at about 2500 ms the first one's time is over but the second must still show, and by
		// about 4000 ms it has gone.
		onEdt(() -> NotificationBox.showMessage(null, "first", 2000));
		sleep(1000);
		onEdt(() -> NotificationBox.showMessage(null, "second", 2000));
		sleep(1500);
		assertTrue("the second message is still up", boxShowing());
		sleep(1500);
		assertFalse("the second message is gone after its delay", boxShowing());
	}

	@Test
	public void eachViewerShowsItsOwnPage() {
		// Both viewers exist before either loads, so a page or progress bar shared between them
		// would show on the second.
		HTMLViewer first = onEdt(() -> new HTMLViewer());
		HTMLViewer second = onEdt(() -> new HTMLViewer());
		first.loadHTMLString("<p>Results</p>");
		// Component 0 of each viewer is taken as its progress bar.
		JProgressBar firstProgress = (JProgressBar) first.getComponent(0);
		JProgressBar secondProgress = (JProgressBar) second.getComponent(0);
		waitUntil("the first viewer's page loaded", () -> firstProgress.getValue() == 100);
		assertEquals(0, (int) onEdt(secondProgress::getValue));
	}

	@Test
	public void titlesUseTheirDefaultSize() {
		assertEquals(30, ProgramUtilities.getTitleFont().getSize());
	}

	private static boolean boxShowing() {
		// The windows are walked on the EDT so their visibility is read on the thread that changes
		// it.
		return onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof NotificationBox && w.isShowing())
					return true;
			return false;
		});
	}
}
