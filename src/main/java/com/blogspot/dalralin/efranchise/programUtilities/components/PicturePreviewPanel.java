/*
 * Shows an image in a label, scaled to a fixed size taken from the settings (100 by 150 by
 * default), and substitutes a placeholder from ProgramUtilities when no image is given. When file
 * choosing is on, pressing the mouse on the label opens a shared file chooser filtered to jpg,
 * jpeg and png. A readable choice replaces the shown image and fires a "Picture changed" property
 * change carrying the new icon. pictureName only fills in the chooser's title.
 */
package com.blogspot.dalralin.efranchise.programUtilities.components;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.ProgramWideSettings;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class PicturePreviewPanel extends JPanel implements MouseListener {
    
    private static final long serialVersionUID = 8029645422799809770L;
    
    JLabel label;
    
    ImageIcon img;
    
    private String pictureName;
    
    /**
     * Lowercase extensions the file filter accepts; the constructor fills the list.
     */
    protected final ArrayList<String> allowedFormats = new ArrayList<String>();
    
    /**
     * Static, so one chooser serves every panel, together with the filter of the first panel that
     * opened it.
     */
    private static JFileChooser chooser;
    
    private static final int IMAGE_WIDTH = ProgramWideSettings.getInt("PicturePreviewPanelWidth", 100);
    private static final int IMAGE_HEIGHT = ProgramWideSettings.getInt("PicturePreviewPanelHeight", 150);
    
    public PicturePreviewPanel() {
	this(false);
    }
    
    public PicturePreviewPanel(final boolean allowFileChoosing) {
	this(null, allowFileChoosing);
    }
    
    public PicturePreviewPanel(Image image, boolean allowFileChoosing) {
	allowedFormats.add("jpg");
	allowedFormats.add("jpeg");
	allowedFormats.add("png");
	
	setPreferredSize(new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT));
	
	label = new JLabel();
	label.setSize(getPreferredSize());
	if(image == null) {
	    setPicture(null);
	} else {
	    setPicture(new ImageIcon(image));
	}
	
	this.add(label);
	allowFileSelection(allowFileChoosing);
    }
    
    /**
     * Turning selection off removes every mouse listener from the label. Turning it on leaves
     * exactly one: it adds this panel if there is none, otherwise it drops all listeners but the
     * first.
     */
    public void allowFileSelection(boolean allowFileChoosing) {
	if(!allowFileChoosing) {
	    MouseListener[] listeners = label.getMouseListeners();
	    for(MouseListener mouseListener : listeners) {
		label.removeMouseListener(mouseListener);
	    }
            return;
	}
	
	MouseListener[] listeners = label.getMouseListeners();
	if(listeners.length <= 0) {
	    // Add mouse listener
	    label.addMouseListener(this);
	} else if(listeners.length > 1) {
	    // more than 1 listener
	    // remove all but the first
	    for(int i = 1; i < listeners.length; i++) {
		label.removeMouseListener(listeners[i]);
	    }
	}
    }
    
    public void setPicture(ImageIcon imageIcon) {
	if(imageIcon == null) {
	    img = (ImageIcon) ProgramUtilities.getNoImageImage();
	} else {
	    img = imageIcon;
	}
	// Every picture, the placeholder included, is stretched to the fixed width and height, so its
	// aspect ratio is not kept.
	img = new ImageIcon(img.getImage().getScaledInstance(IMAGE_WIDTH, IMAGE_HEIGHT, Image.SCALE_SMOOTH));
	label.setIcon(img);
    }
    
    public void setPictureName(String name) {
	pictureName = name;
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
	if(chooser == null) {
	    chooser = new JFileChooser(); 
	    chooser.setFileFilter(new FileFilter() {
		@Override
		public String getDescription() {
		    return "JPG and PNG Images";
		}
		
		@Override
		public boolean accept(File f) {
	            if (f.isDirectory()) {
	                return true;
	            }
	            String ext = getExtension(f).toLowerCase();
	            if (allowedFormats.contains(ext)) {
	                return true;
	            } else {
	                return false;
	            }
	        }
	    });
	}
	
	// The title uses whatever name was last given to setPictureName.
	chooser.setDialogTitle("Select the " + pictureName);
	// Keeps the all-files choice available, so files outside the filter can still be picked; files
	// that cannot be read end in the error dialog below.
	chooser.setAcceptAllFileFilterUsed(true);
	int option = chooser.showOpenDialog(null);
	if(option == JFileChooser.APPROVE_OPTION) {
	    File selected = chooser.getSelectedFile();
	    if(selected == null) {
		return;
	    }
	    try {
		BufferedImage read = ImageIO.read(selected);
		if(read == null) {
		    // No image reader could decode the file
		    throw new IOException("unsupported image format");
		}
		img = new ImageIcon(read.getScaledInstance(IMAGE_WIDTH, IMAGE_HEIGHT, Image.SCALE_SMOOTH));
		label.setIcon(img);
		label.repaint();
		// Listeners receive the scaled icon as the new value; the old value passed is always null.
		firePropertyChange("Picture changed", null, img);
	    } catch (IOException e1) {
		JOptionPane.showMessageDialog(chooser, "Could not read file:" + e1.getMessage());
	    }
	}
    }
    
    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1 and the whole name
     * comes back, so "README" yields "README" and "photo.JPG" yields "JPG".
     */
    protected String getExtension(File f) {
	String name = f.getName();
	int lastDot = name.lastIndexOf('.');
	String ext = "";
	try {
	    ext = name.substring(lastDot + 1);
	} catch(StringIndexOutOfBoundsException e) {}
	return ext;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
