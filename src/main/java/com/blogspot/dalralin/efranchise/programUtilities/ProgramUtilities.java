package com.blogspot.dalralin.efranchise.programUtilities;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A class containing variou utilities used in the running of the program
 * 
 */
public class ProgramUtilities {
	private static Logger logger = Logger.getLogger(ProgramUtilities.class.getName());

	/**
	 * Obtains the default header font used for headings {@link Font}
	 * @return the default text Font
	 */
	public static Font getTitleFont() {
		// Font name and size are read from the settings node. castellar and 30 are used only when
		// the key is absent.
		Font f = new Font(ProgramWideSettings
				.getString("DefaultTitleFont", "castellar"), Font.BOLD,
				ProgramWideSettings.getInt("DefaultTitleFontSize", 30));
		return f;
	}

	/**
	 * Checks the validity of an IP address
	 * @param ip the IPv4 address whose Validity is to be checked
	 * @return true if the address is valid false other wise
	 */
	public static boolean isValidIpadddress(String ip) {
		String[] tokens = ip.split("\\.");
		if (tokens.length != 4) {
			return false;
		}
		for (String string : tokens) {
			try {
				int k = Integer.parseInt(string);
				if (k < 0 || k > 255)
					return false;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtains a thumb {@link Cursor}
	 * @return the thumb {@link Cursor}, or null if a Cursor cannot be created
	 */
	public static Cursor getThumbCursor() {
		ImageIcon icon = (ImageIcon) getIconImage("thumb");
		// Click point inside the cursor image, in pixels from its top-left corner.
		Point hotSpot = new Point(4, 14);
		Cursor cur = Toolkit.getDefaultToolkit().createCustomCursor(
				icon.getImage(), hotSpot, "Thumb");
		if (cur == null) {
			logger.info("No cursor sent to requesting program");
		}

		return cur;
	}

	/**
	 * Retrieves the next {@link Icon}
	 * @return the next Icon
	 */
	public static Icon getNextIcon() {
		return getIconImage("next");
	}

	/**
	 * Retrieves the previous {@link Icon}
	 * @return the previous Icon
	 */
	public static Icon getPreviousIcon() {
		return getIconImage("previous");
	}
	/**
	 * Retrieves the Home {@link Icon}
	 * @return the home Icon
	 */
	public static Icon getHomeIcon() {
		return getIconImage("home");
	}
	/**
	 * Retrieves the Delete {@link Icon}
	 * @return the delete Icon
	 */
	public static Icon getDeleteIcon() {
		return getIconImage("delete");
	}
	/**
	 * Retrieves the help {@link Icon}
	 * @return the help Icon
	 */
	public static Icon getHelpIcon() {
		return getIconImage("help");
	}
	/**
	 * Retrieves the exit {@link Icon}
	 * @return the exit Icon
	 */
	public static Icon getExitIcon() {
		return getIconImage("exit");
	}

	/**
	 * Loads name + ".png" from the classpath root through the system class loader. A read
	 * IOException is printed and null is returned. A missing resource makes ImageIO.read throw
	 * IllegalArgumentException, which is not caught here.
	 */
	private static Icon getIconImage(String name) {
		Icon icon = null;
		try {
			icon = new ImageIcon(ImageIO.read(ClassLoader
					.getSystemResourceAsStream(name + ".png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * Retrieves the Settings {@link Icon}
	 * @return the settings Icon
	 */
	public static Icon getSettingsIcon() {
		return getIconImage("settings");
	}

	/**
	 * Retrieves the program's default {@link Icon}
	 * @return the program's Icon
	 */
	public static Icon getProgramIcon() {
		return getIconImage("franchise24x24");
	}

	/**
	 * Retrieves the program's default {@link Icon}
	 * @return the program's Icon
	 */
	public static Icon getProgramIcon2() {
		return getIconImage("franchise");
	}

	/**
	 * Retrieves the Save {@link Icon}
	 * @return the Save Icon
	 */
	public static Icon getSaveIcon() {
		return getIconImage("save");
	}
	/**
	 * Retrieves the Cancel {@link Icon}
	 * @return the Cancel Icon
	 */
	public static Icon getCancelIcon() {
		return getIconImage("cancel");
	}
	/**
	 * Retrieves the Connect {@link Icon}
	 * @return the Connect Icon
	 */
	public static Icon getConnectIcon() {
		return getIconImage("connect");
	}
	/**
	 * Retrieves the Stop {@link Icon}
	 * @return the Stop Icon
	 */
	public static Icon getStopIcon() {
		return getIconImage("stop");
	}
	/**
	 * Retrieves the New {@link Icon}
	 * @return the New Icon
	 */
	public static Icon getNewIcon() {
		return getIconImage("new");
	}

	/**
	 * Retrieves the edit {@link Icon}
	 * @return the edit Icon
	 */
	public static Icon getEditIcon() {
		return getIconImage("edit");
	}

	/**
	 * Retrieves the portfolio {@link Icon}
	 * @return the portfolio Icon
	 */
	public static Icon getPortfolioIcon() {
		return getIconImage("portfolio");
	}

	/**
	 * Retrieves the Aspirant {@link Icon}
	 * @return the Aspirant Icon
	 */
	public static Icon getAspirantIcon() {
		return getIconImage("aspirant");
	}

	/**
	 * Retrieves the Up {@link Icon}
	 * @return the Up Icon
	 */
	public static Icon getUpIcon() {
		return getIconImage("up");
	}

	/**
	 * Retrieves the down {@link Icon}
	 * @return the down Icon
	 */
	public static Icon getDownIcon() {
		return getIconImage("down");
	}
	/**
	 * Retrieves the Configure {@link Icon}
	 * @return the Configure Icon
	 */
	public static Icon getConfigureIcon() {
		return getIconImage("configure");
	}
	/**
	 * Retrieves the Vote {@link Icon}
	 * @return the Vote Icon
	 */
	public static Icon getVoteIcon() {
		return getIconImage("vote");
	}
	/**
	 * Retrieves the Done {@link Icon}
	 * @return the Done Icon
	 */
	public static Icon getDoneIcon() {
		return getIconImage("done");
	}
	/**
	 * Retrieves the Open {@link Icon}
	 * @return the Open Icon
	 */
	public static Icon getOpenIcon() {
		return getIconImage("open");
	}
	/**
	 * Retrieves the Undo {@link Icon}
	 * @return the Undo Icon
	 */
	public static Icon getUndoIcon() {
		return getIconImage("undo");
	}

	/**
	 * Retrieves the Send {@link Icon}
	 * @return the Send Icon
	 */
	public static Icon getSendIcon() {
		return getIconImage("send");
	}
	/**
	 * Retrieves the Disconnect {@link Icon}
	 * @return the Disconnect Icon
	 */
	public static Icon getDisconnectIcon() {
		return getIconImage("disconnect");
	}

	/**
	 * Retrieves a list of program default {@link Icon}
	 * @return a list of program icons
	 */
	public static ArrayList<Icon> getProgramIcons() {
		ArrayList<Icon> icons = new ArrayList<Icon>();
		// Order is 16, 32, then 24. Any entry may be null if that image fails to read.
		icons.add(getIconImage("franchise16x16"));
		icons.add(getIconImage("franchise32x32"));
		icons.add(getIconImage("franchise24x24"));
		return icons;
	}

	/**
	 * Obtains the Program's Current version
	 * @return the program's Current version
	 */
	public static String getProgramVersion() {
		// Also shown on the About page built by getAbout.
		return "0.1 beta";
	}

	/**
	 * Obtains information about the Program
	 * @return information about the Program
	 */
	public static String getAbout() {
		// HTML for the About page. Its mailto and http links use the two schemes HTMLViewer opens
		// on click.
		String about =

		"<html><div style='float:top;'><h2 align='center'>E-Franchise</h2><span align='center'><i>"
				+ "A simple Electronic voting software</i></span></div> "
				+ "<div style='padding=10px'>\t"
				+ "<table width='30%' height='50' border='0' cellpadding='1'> "
				+ "<tr> <td><strong>Version:</strong></td> "+ "<td>"
				+ ProgramUtilities.getProgramVersion() + "</td> ";

		about += "</tr> " + "<tr> "
				+ "<td><strong>Author:</strong></td> "
				+ "<td>Alex Morgan</td> " + "</tr> " + "<tr> "
				+ "<td><strong>Email:</strong></td> "
				+ "<td><a href='mailto:alex@mail.example'"
				+ " title='E-Mail Me'>alex@mail.example</a></td> " + "</tr> "
				+ "<tr> "
				+ "<td><strong>Blog:</strong></td> "
				+ "<td><a href='http://blog.example'" +
				" title='http://blog.example'>http://blog.example</a></td> "
				+ "</tr> " + "</table> "
				+ "<p>Copyright &copy 2013" + "</p>\t"
				+ "</div>" + "</html>";
		return about;
	}

	/**
	 * Retrieves the default No picture {@link Icon}
	 * @return the default No picture Icon {@link Icon}
	 */
	public static Icon getNoImageImage() {
		return getIconImage("NoPic");
	}

	/**
	 * Retrieves any {@link BufferedImage} image encountered
	 * @param name the name of the image
	 * @return the BufferedImage containing the image
	 */
	public static BufferedImage getOtherImage(String name) throws IOException{
		BufferedImage image = null;
		// Unlike getIconImage, name must include its extension, and an IOException reaches the
		// caller. ImageIO.read returns null when no reader handles the format.
		image  = ImageIO.read(ClassLoader.getSystemResourceAsStream(name));
		return image;
	}
}
