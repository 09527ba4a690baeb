/*
 * Runs a captcha check for each voter. prepareVerification makes a new image with TrivialCaptcha
 * and records the current case rule. authenticateMe shows that image in a confirm dialog and
 * writes the typed answer, or "-", to the stream. verifyReply compares a reply with
 * TrivialCaptcha.getLetters() under the current CaptchaSettings and counts failures while retries
 * are limited. shouldCancel reports whether the last failure reached the limit.
 * prepareVerification must run before authenticateMe, which only displays the image it made.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import com.blogspot.dalralin.efranchise.programUtilities.TrivialCaptcha;
import com.blogspot.dalralin.efranchise.programUtilities.authenticators.VoterAuthenticator;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Verifies a captcha provided by the voter before the voter is allowed to vote
 */
public class CaptchaVerification implements VoterAuthenticator {
	/**
	 * Set by prepareVerification; until then authenticateMe would show a label with no image.
	 */
	ImageIcon captcha;
	private boolean shouldCancel;
	/**
	 * Counts failed replies, but only while retries are limited. It is reset to 0 on a correct
	 * reply and when the limit is reached.
	 */
	private int tries=0;
	/**
	 * Read again for each verification and used only for the prompt text, so it tells the rule
	 * that verifyReply, which reads the current setting, enforces.
	 */
	private boolean caseAware;
	private static final long serialVersionUID = -513462704860498251L;

	public CaptchaVerification() {
		super();
		caseAware = CaptchaSettings.isCaseSensitive();
	}

	@Override
	public void prepareVerification() {
		captcha = new ImageIcon(TrivialCaptcha.generateCaptcha());
		caseAware = CaptchaSettings.isCaseSensitive();

	}

	@Override
	public void authenticateMe(ObjectOutputStream encoder) {

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		String caseSensitive = "";
		if (caseAware)
			caseSensitive = "The Captchas are case sensitive";
		else
			caseSensitive = "The Captchas are not case sensitive";
		panel.add(
				new JLabel("<html><center>Solve the capthca below!<br>(" + caseSensitive + ")</center></html>"),
				BorderLayout.NORTH);
		JTextField field = new JTextField();
		JLabel label = new JLabel(captcha, SwingConstants.CENTER);
		JPanel j = new JPanel();
		j.add(label);
		panel.add(label, BorderLayout.CENTER);
		panel.add(field, BorderLayout.SOUTH);
		field.requestFocusInWindow();
		int reply = JOptionPane.showConfirmDialog(null, panel, "Captcha" + " Verification",
				JOptionPane.OK_CANCEL_OPTION);

		try {
			// If the dialog is cancelled or closed, "-" is written instead, so the other side
			// still gets a reply and verifyReply compares it like any other.
			if (reply == JOptionPane.OK_OPTION && field.getText() != null) {
				encoder.writeObject(field.getText());
			} else {
				encoder.writeObject("-");
			}
			encoder.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean verifyReply(Object ans) {
		if (ans instanceof String) {
			String a = (String) ans;
			if (CaptchaSettings.isCaseSensitive()) {
				if (a.equals(TrivialCaptcha.getLetters())) {
					tries=0;
					return true;
				}
			}else if(a.equalsIgnoreCase(TrivialCaptcha.getLetters())){
				tries=0;
				return true;
			}
		}
		if (CaptchaSettings.isRetriesLimited()) {
			tries++;
			if (tries == CaptchaSettings.getRetriesAllowed()) {
				tries = 0;
				shouldCancel=true;
			}else{
				shouldCancel=false;
			}
		}
		return false;

	}

	public boolean shouldCancel() {
		return shouldCancel;
	}

	@Override
	public String getTip() {
		return "Provides a captcha for the voter to solve before the voter is allowed to vote. Once the captcha is correct, the client is allowed to vote."
				+ "The client is given another captcha if he fails (depending on your settings you make after selecting this verification method)."
				+ "<br> How many chances the user gets to try random captchas can be set as well"
				+ "as whether the captchas should be treated as case sensitive or not "
				+ "captcha unless he reconnects to the server."
				+ " By default, the client has unlimited number of trials till he succeeds"
				+ "and the captchas are case sensitive.";
	}

	@Override
	public String getName() {
		return "Captcha Verification";
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public JDialog getSettingsDialog() {
		return new CaptchaSettingsDialog();
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

}
