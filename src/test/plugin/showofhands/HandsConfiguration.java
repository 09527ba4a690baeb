package showofhands;

import com.blogspot.dalralin.efranchise.programUtilities.ServerConfiguration;

/** Test data: the question put to the hands. */
public class HandsConfiguration implements ServerConfiguration {
	private static final long serialVersionUID = 1L;
	String question;

	public void display() {
		System.out.println(question);
	}
}
