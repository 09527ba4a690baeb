/*
 * Checks a connecting voter by asking one random question and comparing the typed reply with the
 * stored answer. prepareVerification must run first, since both authenticateMe and verifyReply
 * read the question it stores. authenticateMe asks the question in an input dialog and writes the
 * reply to the stream, with "-" standing for cancel. verifyReply checks a received reply against
 * the answer and marks "-" or null as a cancel.
 */
package com.blogspot.dalralin.efranchise.server.inbuiltAuthenticators;

import com.blogspot.dalralin.efranchise.programUtilities.authenticators.VoterAuthenticator;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class QuestionVerification implements VoterAuthenticator {
	/**
	 * Holds a prompt and its expected answer; its generator methods are called on an empty
	 * instance and return new Question objects.
	 */
	private class Question implements Serializable {
		private static final long serialVersionUID = 4299088266847442469L;
		String ques;
		String ans;

		public Question(String ques, String ans) {
			this.ques = ques;
			this.ans = ans;
		}

		private Question() {
		}

		public Question getArithmeticQuestion() {

			String answer = "";
			String operator = null;
			// Math.random()*10 truncates to 0..9, and Math.random()*3+1 truncates to 1, 2 or 3,
			// choosing one of the three operators.
			final int firstNumber = (int) (Math.random() * 10);
			final int secondNumber = (int) (Math.random() * 10);
			final int rand = (int) (Math.random() * (4 - 1) + 1);

			switch (rand) {
			case 1:
				operator = " sum of ";
				answer = String.valueOf(firstNumber + secondNumber);
				break;
			case 2:
				operator = " product of ";
				answer = String.valueOf(firstNumber * secondNumber);
				break;
			case 3:
				operator = " difference between ";
				// The difference can be negative, e.g. 3 and 7 give "-4".
				answer = String.valueOf(firstNumber - secondNumber);

			}
			final String q = "Find the " + operator + firstNumber + " and "
					+ secondNumber;

			return new Question(q, answer);
		}

		public Question getOtherQuestion() {
			final String q = "Type in the word \"Hello\" without the "
					+ "quotes!! (case sensitive)";
			final String answer = "Hello";
			return new Question(q, answer);
		}

		String getQuestion() {
			return ques;
		}

		String getAnswer() {
			return ans;
		}
	}

	private static final long serialVersionUID = -6879030459868648981L;
	/**
	 * questionType starts at 0, so questions are arithmetic unless it is changed.
	 */
	final static int ARITHMETIC = 0, STRING = 1;

	int questionType;
	Question question;

	boolean shouldCancel;

	public void prepareVerification() {
		question = generateQuestion();
	}

	private Question generateQuestion() {
		if (questionType == ARITHMETIC) {
			return new Question().getArithmeticQuestion();
		}
		return new Question().getOtherQuestion();
	}

	@Override
	public void authenticateMe(ObjectOutputStream encoder) {
		// showInputDialog returns null when the user cancels or closes the prompt.
		final String opt = JOptionPane.showInputDialog(null,
				question.getQuestion(), "Security Verification",
				JOptionPane.QUESTION_MESSAGE);
		try {
			if (opt == null) {
				// "-" marks a cancel on the stream, and verifyReply treats it as one.
				encoder.writeObject("-");
				shouldCancel = true;
			} else {
				encoder.writeObject(opt);
			}
			encoder.flush();

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean verifyReply(Object ans) {
		// The cancel flag is set but checking continues; "-" then fails both the number parse and
		// the "Hello" match, so false is returned.
		if (ans == null || ans.equals("-")) {
			shouldCancel = true;
		}
		if (ans instanceof String) {
			if (questionType == ARITHMETIC) {
				final int expected = Integer.parseInt(question.getAnswer());
				int actual = 0;

				try {
					// trim lets a reply such as " 12 " match 12.
					actual = Integer.parseInt(((String) ans).trim());
					if (expected != actual) {
						return false;
					}
					return true;
				} catch (final NumberFormatException e) {
					return false;
				}
			} else if (questionType == STRING) {
				// Matching is exact and case sensitive, so "hello" fails.
				if (!ans.equals(question.getAnswer())) {
					return false;
				}
				return true;
			}

		}
		// A null reply, a non-String reply, or an unknown questionType ends here as a failure.
		return false;
	}

	/**
	 * This method returns the shouldCancel field's value
	 * 
	 * @return The shouldCancel field's value
	 */
	@Override
	public boolean shouldCancel() {
		return shouldCancel;
	}

	/**
	 * @see VoterAuthenticator#getTip()
	 */
	@Override
	public String getTip() {
		return "This Verification method makes questions "
				+ "available to the client.The questions by default are common arithmetic questions that use"
				+ "the addition, subtraction and multiplication operators. The numbers"
				+ "used range from zero to ten. Negative answers can result and the user is"
				+ "to answer as such. The questions are randomly generated. Unfortunately, the user"
				+ "gets only one try at a question and when he fails, he will have to reconnect to be able to"
				+ "vote. This verification method can be used to check that the client is human.";

	}

	@Override
	public String getName() {
		return "Question Verification";
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean hasSettings() {
		// No settings are offered, which is why getSettingsDialog returns null.
		return false;
	}

	@Override
	public JDialog getSettingsDialog() {
		return null;
	}

}
