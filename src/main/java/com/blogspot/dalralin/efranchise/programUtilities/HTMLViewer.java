/*
 * Embeds a JavaFX WebView in a Swing panel, with a progress bar under it. The view is built later
 * on the JavaFX thread, and loadURL and loadHTMLString queue their loads on that same thread, so
 * they run after the view exists when called after construction. Load listeners on the view's
 * engine cross back to the Swing thread to update the bar with progress or an error message. After
 * each successful load, clicks on anchors go to the desktop mail client or browser instead of the
 * view.
 */
package com.blogspot.dalralin.efranchise.programUtilities;

import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * A class that uses the {@link JFXPanel} for Displaying a {@link WebView}
 *
 *
 */
public class HTMLViewer extends JPanel {
	private static final long serialVersionUID = -6660445649398394316L;
	/**
	 * Each HTMLViewer has its own URL, progress bar, JFXPanel and WebView.
	 */
	private String url;
	private JProgressBar progress;
	private JFXPanel panel;
	private WebView view;
	/**
	 * Holds the last markup passed to loadHTMLString, which is what getHTMLString returns.
	 */
	private String htmlString;

	public HTMLViewer() {
		initComponents();
		this.setLayout(new BorderLayout(5, 5));
		this.add(progress,BorderLayout.SOUTH);
		this.add(panel,BorderLayout.CENTER);
	}

	private void initComponents() {
		panel = new JFXPanel();
		// Keeps the JavaFX runtime alive when no JavaFX window is open, which would otherwise stop
		// later runLater tasks for this Swing-hosted view.
		Platform.setImplicitExit(false);
		createScene();
		progress = new JProgressBar();
		progress.setStringPainted(true);
	}

	private void createScene() {

		// Tasks given to runLater run in the order they are queued, so a load queued after this
		// one finds view already set.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				view = new WebView();
				registerListeners();
				Scene s = new Scene(view);
				panel.setScene(s);

			}
		});
	}

	public void loadURL(String string) {

		setUrl(string);
		try {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					// Reads this viewer's url when the task runs, so a setUrl call made before
					// then changes which page loads.
					view.getEngine().load(url);

				}
			});
		} catch (Exception e) {
			// Only catches errors raised while queueing. A load that fails inside the task is
			// reported through the exception listener instead.
			JOptionPane.showMessageDialog(null, "Could not load url "
					+ e.getMessage());
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHTMLString() {
		return htmlString;
	}

	public void loadHTMLString(String HTMLString) {
		this.htmlString = HTMLString;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				view.getEngine().loadContent(HTMLString);
				view.getEngine().reload();
			}
		});
	}

	private void registerListeners() {

		view.getEngine().getLoadWorker().workDoneProperty()
				.addListener(new ChangeListener<Number>() {
					public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, final Number newValue) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// A null string makes the bar paint its own percentage again,
								// which clears any error text set by the exception listener.
								progress.setString(null);
								progress.setValue(newValue.intValue());

							}
						});
					}
				});
		view.getEngine().getLoadWorker().stateProperty()
				.addListener(new ChangeListener<Worker.State>() {
					public void changed(ObservableValue<? extends Worker.State> ov,
							Worker.State oldState, Worker.State newState) {
						// Each successful load yields a new document, so listeners are attached
						// again to that document's anchors.
						if (newState == Worker.State.SUCCEEDED) {

							EventListener listener = new EventListener() {
								public void handleEvent(Event evt) {
									String eventType = evt.getType();
									if(eventType.equals("click")){
										// mailto links open the mail client and http(s) links open
										// the desktop browser. Any other scheme only shows a
										// notice. A missing href or scheme ends in the
										// NullPointerException catch with no notice.
										String href = ((Element)evt.getTarget()).getAttribute("href");
										
										Desktop desktop = Desktop.getDesktop();
										try {
											URI address = new URI(href);
											if(address.getScheme().equals("mailto")){
												desktop.mail(address);
											}else if(address.getScheme().equals("http") || address.getScheme().equals("https")){
												desktop.browse(address);
											}else{
												NotificationBox.showMessage(panel, "Hyperlink : "+href+" not understood");
											}
											// Stops the WebView from following the link itself. It
											// is skipped when the URI is malformed or opening it
											// fails, so the view may then navigate.
											evt.preventDefault();
										} catch (URISyntaxException | IOException e) {
											System.out.println("Error loading url "+href);
										}catch (NullPointerException npe) {
											//Eat it, dont reply..
										}
									}
								}
							};

							Document doc = view.getEngine().getDocument();
							// Only anchors present when loading finishes get the listener. Links
							// that scripts add later are handled by the view itself.
							NodeList nodeList = doc.getElementsByTagName("a");
							for (int i = 0; i < nodeList.getLength(); i++) {
								((EventTarget) nodeList.item(i))
										.addEventListener("click", listener,
												false);
							}
						}
					}
				});
		view.getEngine().getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>(){

			@Override
			public void changed(
					ObservableValue<? extends Throwable> observable,
					Throwable oldThrowable, final Throwable newThrowable) {
				// Skips the null value the property can hold, so the bar only shows real errors.
				if(newThrowable != null){
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							progress.setString("Error loading page: "+newThrowable.getMessage());
							newThrowable.printStackTrace();
						}
					});
				}
				
			}});
	}
}
