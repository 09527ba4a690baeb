/*
 * Shows a please-wait message above a looping frame animation while a vote is sent. A Swing timer
 * repaints the animation panel at a fixed delay. Each paint draws the current frame and advances
 * the index. start() resets the index, enables drawing, starts the timer and then holds the
 * caller. stop() disables drawing and halts the timer.
 */
package com.blogspot.dalralin.efranchise.client;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;
import com.blogspot.dalralin.efranchise.programUtilities.components.PleaseWait;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.Timer;

public class SendingAnimationPanel extends JPanel {

    private static final long serialVersionUID = 269493907704364996L;
    private boolean isRunning;
    private static ArrayList<BufferedImage> images;
    private static int defaultDelay = ProgramWideSettings.getInt("ClientSendingAnimationDelay", 80);

    static {
        images = new ArrayList<BufferedImage>();
        String ip = "";
        String imagePath;
        // Loads frames 1.jpg to 9.jpg once for all instances; a frame that fails to load is still
        // added as null, so later frames keep their indices.
        for (int i = 1; i <= 9; i++) {
            imagePath = ip + i + ".jpg";
            BufferedImage bi = null;
            try {
                bi = ProgramUtilities.getOtherImage(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            images.add(bi);
        }
    }
    int currentImage;
    
    private final int duration;

    Timer timer;
    JPanel thisPanel;
    PleaseWait waitPanel;

    public SendingAnimationPanel(int seconds, int delay) {
        this.duration = seconds;
        setBackground(Color.WHITE);
        // A single column puts the wait message above the animation, with 5-pixel gaps.
        setLayout(new GridLayout(0, 1, 5, 5));
        thisPanel = new JPanel() {

            private static final long serialVersionUID = -3537917870950620011L;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Before start() or after stop(), only the background is painted and the index
                // does not move.
                if (!isRunning) {
                    return;
                }
                // Each repaint draws the current frame and advances to the next one
                g.drawImage((Image) images.get(currentImage), 0, 0, getWidth(), getHeight(), null);
                currentImage++;
            }
        };

        waitPanel = PleaseWait.getInstance("<html><center>Sending Vote to Server. Please Wait...</center></html>");
        timer = new Timer(delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The loop stops advancing at index 8 of the nine frames; the index is then reset
                // to 0 and the whole panel, children included, is repainted to restart the loop.
                if (currentImage < images.size() - 1) {
                    thisPanel.repaint();
                } else {
                    currentImage = 0;
                    SendingAnimationPanel.this.repaint();
                }
            }
        });
        add(waitPanel);
        add(thisPanel);
    }

    public SendingAnimationPanel(int seconds) {
        this(seconds, defaultDelay);
    }

    public boolean start() {
        currentImage = 0;
        isRunning = true;
        timer.start();
        try {
            // Blocks the calling thread for the given number of seconds; the timer keeps running
            // afterwards until stop() is called.
            Thread.sleep(duration * 1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public void stop() {
        isRunning = false;
        timer.stop();
    }
}
