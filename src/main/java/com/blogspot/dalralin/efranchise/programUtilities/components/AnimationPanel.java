/*
 * Draws a banner that loops through three phases driven by three Swing timers: message1 scrolls
 * left across the panel, message2 blinks in the centre, then message3 rises from below four times
 * before message1 returns. Each timer stops itself, resets the shared position and limit fields
 * and starts the next, so only one runs at a time. The timers are created on the first paint, when
 * the panel's size is known.
 */
package com.blogspot.dalralin.efranchise.programUtilities.components;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Panel that cycles through three animated messages.
 */
public class AnimationPanel extends JPanel {
    
	private static final long serialVersionUID = 6768880986551286519L;
	String message1, message2, message3;
	Font font1 = new Font(ProgramWideSettings.getString("AnimationFont1", "algerian"),
						  Font.BOLD, 	
						  ProgramWideSettings.getInt("AnimationFontSize1", 34));
	Font font2 = new Font(ProgramWideSettings.getString("AnimationFont2", "calibri"),
			  		  Font.BOLD | Font.ITALIC, 
			  		  ProgramWideSettings.getInt("AnimationFontSize2", 28));
	Font font3 = new Font(ProgramWideSettings.getString("AnimationFont3", "castellar"),
			  		  Font.PLAIN, 
			  		  ProgramWideSettings.getInt("AnimationFontSize3", 22));
	Font currentFont;
	String currentString;
	/**
	 * Shared by all three phases: x and y are the text baseline, while endx and endy are either
	 * end positions or counters, depending on the phase.
	 */
	int x,y,endx,endy;
	Timer timer, timer2, timer3;
	
    /** Creates new AnimationPanel; null messages fall back to the configured defaults */
    public AnimationPanel(String str1, String str2, String str3) {
    	
    	message1 = str1; message2 = str2; message3 = str3;
    	if (message1 == null)
    		message1 = ProgramWideSettings.getString("Advert1", 
    												 "E-Franchise Software");
    	if (message2 == null)
    		message2 = ProgramWideSettings.getString("Advert2", 
    												 "Your Vote Is Your Power!!!");
    	if (message3 == null)
    		message3 = ProgramWideSettings.getString("Advert3", 
    												 "Jordan's E-Franchise Software");
    	
        this.setBackground(java.awt.Color.CYAN);
        this.setForeground(java.awt.Color.BLUE);
        // The strut is the panel's only child, so its configured height (default 50) sets how tall
        // the panel asks to be.
        Component verticalStrut = (Box.createVerticalStrut(
        		ProgramWideSettings.getInt("AnimationPanelSize", 50)));
        add(verticalStrut);
    }
    
    @Override
	protected void paintComponent(Graphics g) {
    	// getWidth and getHeight are zero before layout, so starting positions are computed only
    	// once the panel is first painted.
    	if (timer == null)
    		initTimers();
    	super.paintComponent(g);
    	g.setFont(currentFont);
    	g.drawString(currentString, x, y);
    }
    
    private void initTimers() {
    	currentFont = font1;
		currentString = message1;
		FontMetrics metrics = getFontMetrics(currentFont);
		int length = metrics.stringWidth(currentString); 
		int height = metrics.getHeight();
		this.x = this.getWidth() + 5;
		int r = (this.getHeight() - metrics.getHeight()); 
		// Text is drawn from its baseline, so adding the font height to half the spare height
		// centres it: a 50-pixel panel with a 30-pixel font gives y = 10 + 30 = 40.
		this.y = r / 2 
				+ metrics.getHeight();
		// The scroll ends only once the whole string has left the left edge.
		this.endx = 0-length - 1;
		this.endy = 0-height - 1;
		// first message scrolls from right to left
		timer = new Timer(ProgramWideSettings.getInt("AnimationTimerDelay1", 
				  	 	50), new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
             	x -= 5;
                 repaint();
                 if (x <= endx) {
                	 timer.stop();
              		currentFont = font2;
              		currentString = message2;
              		FontMetrics fm = getFontMetrics(currentFont);
              		int remainder = getWidth() - fm.stringWidth(currentString);
					x = remainder / 2;
					int r1 = (getHeight() - fm.getHeight());
					y = r1 / 2
							+ fm.getHeight();
					// Here endx counts ticks and endy is the tick limit: ticks 0 to 13 alternate
					// text and blank, seven of each, about seven seconds at the default 500 ms
					// delay.
					endx = 0;
					endy = 14;
              		timer2.start();
                 }
             }
         });
		
		// second message blinks in the centre, endx counts the ticks
		timer2 = new Timer(ProgramWideSettings.getInt("AnimationTimerDelay2", 
				  	 	500), new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
            	 if (endx % 2 == 0)
            		 currentString = message2; 
            	 else
            		 currentString = "";
            	 endx += 1;
                 repaint();
                 if (endx >= endy) {
                	 timer2.stop();
                	 
                	 	currentFont = font3;
                	 	currentString = message3;
                	 	FontMetrics fm = getFontMetrics(currentFont);
                	 	int remainder = getWidth() - fm.stringWidth(currentString);
                	 	x = remainder / 2;
                	 	// Starts just below the bottom edge and ends once the text height has
                	 	// passed above the top.
                	 	y = getHeight() + 5;
                	 	endy = 0-fm.getHeight();
                	 	endx = 0;
                	 	
                	 timer3.start();
                 }
             }
         });
		
		// third message scrolls upwards, endx counts the passes
		timer3 = new Timer(ProgramWideSettings.getInt("AnimationTimerDelay1", 
							  	 	50), new ActionListener() {
                     // Moves up 2 pixels per tick, using the same delay setting as the first
                     // phase.
                     public void actionPerformed(ActionEvent evt) {
                    	 y -= 2;
                         repaint();
                         if (y <= endy) {
                        	 // endx counts completed rises: passes ending with endx 0, 1 and 2
                        	 // restart from the bottom, so message1 returns after the fourth.
                        	 if (endx >= 3) {
                        		 currentFont = font1;
                        		 currentString = message1;
                        		 
                        		 timer3.stop();
                                 
                        		FontMetrics metrics = getFontMetrics(currentFont);
                        		int length = metrics.stringWidth(currentString); 
                        		int height = metrics.getHeight();
                        		x = getWidth() + 5;
                        		int r = (getHeight() - metrics.getHeight());
                        		y = r / 2
                        				+ metrics.getHeight();
                        		endx = 0-length - 1;
                        		endy = 0-height - 1;
                        		
                        		timer.start();
                        	 } else {
                        		y = getHeight();
                        		endx += 1;
                        	 }
                         }
                     }
                 });
		
		timer.start();
    }
    
    
}
