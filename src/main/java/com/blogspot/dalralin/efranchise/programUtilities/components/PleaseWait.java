/*
 * Builds a waiting panel with a large centered message and a progress bar below it that starts in
 * indeterminate mode. The label and the progress bar are static fields, so each getInstance call
 * replaces them, and the static updaters, setMax and getProgress act on the panel created most
 * recently. getInstance must run before any of these, because the fields start as null.
 */
package com.blogspot.dalralin.efranchise.programUtilities.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class PleaseWait extends JPanel {

    private static final long serialVersionUID = -7413804018366521014L;
    private static MovingRect animPanel;
    private static JLabel pleaseWaitLabel;
    private static JProgressBar progress;
    
    private PleaseWait(String msg) {
	this.setLayout(new BorderLayout(0, 0));
	
	pleaseWaitLabel = new JLabel("Please Wait...");
	if(msg != null) {
	    pleaseWaitLabel.setText(msg);
	}
	pleaseWaitLabel.setFont(new Font("Castellar", Font.PLAIN, 30));
	pleaseWaitLabel.setHorizontalAlignment(SwingConstants.CENTER);
	add(pleaseWaitLabel, BorderLayout.CENTER);
	
	progress = new JProgressBar();
	progress.setStringPainted(false);
	progress.setIndeterminate(true);
	add(progress, BorderLayout.SOUTH);
    }
    
    private static class MovingRect extends JPanel {
	private static final long serialVersionUID = 7322863943803066101L;

	/**
	 * Starts at -15 so the bar enters from off the left edge; each 25 ms tick moves it 5 pixels,
	 * and it wraps back once x reaches the panel width.
	 */
	int x = -15;
	Timer timer = new Timer(25, new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		x += 5;
		if(x >= getWidth()) {
		    x = -15;
		}
		repaint();
	    }
	});
	
	public MovingRect() {
	    timer.start();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
	    super.paintComponent(g);
	    g.setColor(Color.GREEN);
	    // The bar is one tenth of the panel's width.
	    g.fillRect(x, 0, getWidth() / 10, getHeight());
	}
    }
    
    public static void updateProgress(int i) {
	// Any value of 0 or more switches to a determinate bar showing its percentage string; a
	// negative value switches back to the indeterminate animation.
	if(i > -1) {
	    progress.setIndeterminate(false);
	    progress.setStringPainted(true);
	    progress.setValue(i);
	} else {
	    progress.setIndeterminate(true);
	    progress.setStringPainted(false);
	}
    }
    
    static void updateMessage(String msg) {
	pleaseWaitLabel.setText(msg);
    }

    /**
     * 
     * @param msg
     *            Il messaggio esplicativo che verrà mostrato sullo schermo
     * @return Un'istanza di questa classe con una visualizzazione come una barra di progresso
     */
    public static PleaseWait getInstance(String msg) {
	return new PleaseWait(msg);
    }
    
    /**
     * Imposta un massimo per la barra di progresso
     * @param size
     */
    public static void setMax(int size) {
	// Sets the top of the range that updateProgress values are measured against.
	progress.setMaximum(size);
    }
    
    public static String getProgress() {
	// Returns the bar's string, which by default is the completed percentage.
	return progress.getString();
    }
}
