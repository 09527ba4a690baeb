package com.blogspot.dalralin.efranchise.programUtilities;

import java.awt.Toolkit;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps the field's whole text an integer in [minInput, maxInput]. A rejected edit beeps, and the
 * text before the edit stays.
 */
public class NumberFieldDocument extends DocumentFilter {
	int minInput,maxInput;
	private Logger logger = Logger.getLogger(NumberFieldDocument.class.getName());
	public NumberFieldDocument(int min, int max){
		super();
		minInput = min;
		maxInput = max;
	}

	@Override
	public void insertString(FilterBypass fb, int len, String str, AttributeSet attr)
			throws BadLocationException {
		// The inserted piece must parse as an int on its own, so a lone minus sign or pasted
		// letters are refused before the document changes.
		int k = 0;
		try{
			k = Integer.parseInt(str);
		}catch(NumberFormatException nfe){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Snapshot used to roll back an out-of-range or unparseable result. With range 1..100, typing 0 after 10
		// gives 100, which is kept. Another 0 gives 1000, which is put back to 100.
		String text = fb.getDocument().getText(0, fb.getDocument().getLength());
		// only accept numbers
		super.insertString(fb, len, str, attr);
		try{
			String num = fb.getDocument().getText(0, fb.getDocument().getLength());
			k = Integer.parseInt(num);
			if(k < minInput || k > maxInput){
				throw new NumberFormatException("Input too small or large");
			}
		}catch(NumberFormatException nfe){
			// An out-of-range or unparseable whole text is put back as it was
			fb.replace(0, fb.getDocument().getLength(), text, attr);
			Toolkit.getDefaultToolkit().beep();
			logger.info("Input larger or smaller than allowed");
			return;
		}
	}
	@Override
	public void replace(FilterBypass fb, int offset, int length, String str,
			AttributeSet attr) throws BadLocationException {
		// replace then check number
		int k = 0;
		try{
			// Same rule as insertString. The new piece must parse alone, and the whole text is
			// checked after the change.
			k = Integer.parseInt(str);
		}catch(NumberFormatException nfe){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		String text = fb.getDocument().getText(0, fb.getDocument().getLength());
		super.replace(fb, offset, length, str, attr);
		
		try{
			String num = fb.getDocument().getText(0, fb.getDocument().getLength());
			k = Integer.parseInt(num);
			if(k < minInput || k > maxInput){
				throw new NumberFormatException("Input too small or large");
			}
		}catch(NumberFormatException nfe){
			// An out-of-range or unparseable whole text is put back as it was
			fb.replace(0, fb.getDocument().getLength(), text, attr);
			Toolkit.getDefaultToolkit().beep();
			logger.info("Input larger or smaller than allowed");
			return;
		}
		
	}

}
