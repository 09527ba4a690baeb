package showofhands;

import com.blogspot.dalralin.efranchise.programUtilities.Vote;

/** Test data: one raised hand. */
public class HandsVote implements Vote {
	private static final long serialVersionUID = 1L;

	public void print() {
		System.out.println("hand");
	}
}
