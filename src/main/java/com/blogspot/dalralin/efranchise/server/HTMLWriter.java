package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.HTMLViewer;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Exports HTML content of a viewer onto the local disk.
 * <p>
 * This will show a file selector where a file to export to is input.
 * The colliding files are then handled and result in writing the exported file on to
 * the local disk.
 */
public class HTMLWriter implements ActionListener
{
	HTMLViewer label;
	/**
	 * The viewer whose HTML is exported each time this action fires.
	 */
	public HTMLWriter(HTMLViewer label)
	{
		this.label=label;
	}


	@Override
	public void actionPerformed(ActionEvent e) 
	{

		JFileChooser fc = new JFileChooser(ServerSettings.getLastUsedDirectory());
		fc.setFileFilter(new FileFilter()
		{
			@Override
			public String getDescription()
			{
				return "Web File(*.html, *.htm)";
			}

			@Override
			public boolean accept(File f)
			{
				if(f.isDirectory())
				{
					return true;
				}
				String extension = getExtension(f);
				if (extension != null && (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm")))
				{
					return true;
				}
				return false;
			}
			// With no dot in the name, lastIndexOf gives -1 and the whole name is returned, so
			// "report" is compared as "report".
			private String getExtension(File f)
			{
				String ext = null;
				String s = f.getName();
				return ext = s.substring(s.lastIndexOf('.')+1);
			}

		});

		// Keeps the "All Files" choice available alongside the web-file filter.
		fc.setAcceptAllFileFilterUsed(true);

		// A cancelled or closed dialog saves nothing, even with a file clicked in it.
		if(fc.showSaveDialog(ServerUI.getCurrentScreen())!=JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file=fc.getSelectedFile();

		//Return Here if no file is selected
		if(file==null)
		{
			return;
		}

		//Set the last used directory
		ServerSettings.setLastUsedDirectory(file.getParent());

		//Check For Collisions, on the name the file is written under
		String fileName=file.getAbsolutePath();
		if(!fileName.endsWith(".html")&&!fileName.endsWith(".htm")&&!fileName.endsWith(".HTML")&&!fileName.endsWith(".HTM"))
		{
			file=new File(fileName+".html");
		}
		if(file.exists())
		{
			// Only YES writes; NO, CANCEL or closing the dialog leaves the existing file
			// untouched.
			if(JOptionPane.showConfirmDialog(ServerUI.getCurrentScreen(),
					"<html>The file "+file.getName()+" "+"already exists.<br>" +
							" Do you want to overwrite it?</html>","File Collision",
							JOptionPane.YES_NO_CANCEL_OPTION)==JOptionPane.YES_OPTION)
			{
				writeFile(label.getHTMLString(),file);
			}

		}
		else
		{
			writeFile(label.getHTMLString(), file);
		}
	}
	private void writeFile(String html,File file)
	{
		String fileName=file.getAbsolutePath();
		// Example: "report" becomes "report.html" and "page.htm" is kept; mixed case such as
		// ".Html" does not match, so ".html" is added.
		if(!fileName.endsWith(".html")&&!fileName.endsWith(".htm")&&!fileName.endsWith(".HTML")&&!fileName.endsWith(".HTM"))
		{
			fileName=fileName+".html";
		}
		File toWrite=new File(fileName);
		try
		{
			PrintWriter pw=new PrintWriter(toWrite);
			pw.println("<!DOCTYPE html>");
			pw.println(html);
			pw.flush();
			// PrintWriter does not throw on I/O errors, so checkError is the only sign of a failed
			// write.
			if(pw.checkError())
			{
				NotificationBox.showMessage(ServerUI.getCurrentScreen(), "An error occured during file output");
			}
			pw.close();
		} 
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			NotificationBox.showMessage(ServerUI.getCurrentScreen(), "Could not write the file: "+e.getMessage());
		}
	}
}
