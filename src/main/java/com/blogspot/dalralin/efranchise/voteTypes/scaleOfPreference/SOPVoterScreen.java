package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.components.ClientSideVotingScreen;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Represents the scale of preference voting screen visible to the user (voter).
 * 
 */
public class SOPVoterScreen extends JPanel implements ClientSideVotingScreen,
		ListSelectionListener, ActionListener {
	/**
	 * Auto generated serial version identifier.
	 */
	private static final long serialVersionUID = -4030308570273188445L;

	/**
	 * Reference to the right panel containing the buttons to manipulate the
	 * options.
	 */
	private JPanel rightPanel;

	/**
	 * Reference to the scroll pane containing the list.
	 */
	private JScrollPane scrollPane;

	/**
	 * Reference to the list containing different options to be scaled.
	 */
	private JList<String> listToScale;

	/**
	 * Reference to the move up option button.
	 */
	private JButton moveUpButton;

	/**
	 * Reference to the move down option button.
	 */
	private JButton moveDownButton;

	/**
	 * Reference to the options list.
	 */
	private ArrayList<String> options;

	/**
	 * Reference to the panel containing the vote button.
	 */
	private JPanel panel;

	/**
	 * Reference to the vote button.
	 */
	private JButton voteButton;

	/**
	 * Reference to the vote object to be used for this type of voting
	 * operation.
	 */
	private SOPVote vote;

	/**
	 * Reference to the panel containing the title and remarks of the scale of
	 * preference vote.
	 */
	private JPanel titlePanel;

	/**
	 * Reference to the title of the scale of preference voting operation.
	 */
	private JLabel titleLabel;

	/**
	 * Reference to the remarks of the scale of preference voting operation.
	 */
	private JLabel remarksLabel;

	/**
	 * A boolean value that if set, the options to scale should be shuffled by
	 * default.
	 */
	private final boolean shouldShuffle = SOPSettings.isShuffleOptionsList();

	/**
	 * A boolean value that if set, the options to scale should be sorted by
	 * default.
	 */
	private final boolean shouldSort = SOPSettings.isSortOptionslist();

	/**
	 * A boolean value that if set, the user who is voting with this screen can
	 * delete one or more options before submit his/er vote.
	 */
	private final boolean userCanDeleteOption = SOPSettings
			.isUserCanDeleteOption();

	/**
	 * Delete action.
	 */
	private Action deleteAction = new AbstractAction("Delete") {

		/**
		 * Auto Generated Serial Version Identifier.
		 */
		private static final long serialVersionUID = -3281860586580311964L;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			int selected = listToScale.getSelectedIndex();
			// Index -1 means no row is selected, so there is nothing to delete.
			if (selected != -1) {
				@SuppressWarnings("unchecked")
				DefaultListModel<String> model = (DefaultListModel<String>) listToScale
						.getModel();
				model.removeElementAt(selected);
			}
		}
	};

	/**
	 * The only public constructor for this class initialized the voting screen
	 * form the specified options and voter name.
	 * 
	 * @param initialOptions
	 *            The options to show in the list.
	 * @param voter
	 *            The name of the voter authenticated in the voting operation.
	 */
	public SOPVoterScreen(ArrayList<String> initialOptions, String voter) {
		// The list is kept, not copied: reordering and deleting through the list model change the
		// caller's list, and that same list is what the vote button submits.
		options = initialOptions;
		vote = new SOPVote(voter);
		setBorder(new EmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout(10, 10));
		rightPanel = new JPanel();
		add(rightPanel, BorderLayout.EAST);
		moveUpButton = new JButton();
		moveUpButton.setEnabled(false);
		moveUpButton.addActionListener(SOPVoterScreen.this);
		moveUpButton.setIcon(ProgramUtilities.getUpIcon());
		moveUpButton
				.setToolTipText("Move the selected item at the right upwards");
		moveDownButton = new JButton();
		moveDownButton.setEnabled(false);
		moveDownButton.addActionListener(SOPVoterScreen.this);
		moveDownButton.setIcon(ProgramUtilities.getDownIcon());
		moveDownButton
				.setToolTipText("Move the selected item at the left downwards");
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.add(moveUpButton);
		rightPanel.add(moveDownButton);

		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		JPopupMenu menu = new JPopupMenu();
		menu.add(deleteAction);

		// This listener reads listToScale only when the menu opens, after the constructor has
		// assigned it below.
		menu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				Point selected = listToScale
						.getMousePosition(true);
				// Selects the row under the mouse before the menu shows, so Delete acts on the row
				// that was right-clicked. With no pointer over the list, the selection is kept.
				if (selected != null)
				listToScale
						.setSelectedIndex(listToScale
								.locationToIndex(selected));
				// Delete stays disabled when nothing is selected, so it cannot act on an empty
				// selection.
				if (listToScale.getSelectedValue() == null) {
					deleteAction.setEnabled(false);
				} else
					deleteAction.setEnabled(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {

			}
		});

		listToScale = new JList<>();
		// The delete menu is attached only when the settings allow voters to drop options.
		if (userCanDeleteOption) {
			listToScale.setComponentPopupMenu(menu);
		}
		// This model keeps no items of its own. It reads and writes the options field directly, so
		// only the overridden methods below change options.
		listToScale.setModel(new DefaultListModel<String>() {
			/**
			 * Auto Generated Serial Version Identifier.
			 */
			private static final long serialVersionUID = 4551866761628820836L;

			/**
			 * {@inheritDoc}
			 */
			@Override
			public int getSize() {
				// A null options list shows as an empty list.
				if (options == null) {
					return 0;
				} else
					return options.size();

			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getElementAt(int index) {
				if (options == null) {
					return null;
				} else
					return options.get(index);

			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void addElement(String element) {
				if (options == null) {
					// Adding is the only change that creates the list when options is null.
					// Removes and inserts on a null list are ignored.
					options = new ArrayList<>();
				}
				options.add(element);
				// The whole range is reported rather than the single index, so the list repaints
				// every row after any change.
				fireIntervalAdded(this, 0, getSize());
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean removeElement(Object obj) {
				if (options == null) {
					return false;
				}
				boolean removed;
				removed = options.remove(obj);
				fireIntervalRemoved(this, 0, getSize());
				return removed;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void removeElementAt(int index) {
				if (options == null) {
					return;
				}
				options.remove(index);
				fireIntervalRemoved(this, 0, getSize());
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void insertElementAt(String element, int index) {
				if (options == null) {
					return;
				}
				options.add(index, element);
				fireIntervalAdded(this, 0, getSize());
			}
		});
		listToScale.addListSelectionListener(SOPVoterScreen.this);
		listToScale.setBorder(new EmptyBorder(5, 5, 5, 5));
		listToScale.setToolTipText("The list of the items to be scaled");
		scrollPane.setViewportView(listToScale);
		panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		voteButton = new JButton("Vote", ProgramUtilities.getVoteIcon());
		voteButton.addActionListener(SOPVoterScreen.this);
		panel.add(voteButton);

		titlePanel = new JPanel();
		add(titlePanel, BorderLayout.NORTH);
		titlePanel.setLayout(new BorderLayout(0, 0));

		titleLabel = new JLabel("<html>" + ScaleOfPreference.getTitle()
				+ "</html>");
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setFont(new Font("Algerian", Font.BOLD, 25));
		titlePanel.add(titleLabel, BorderLayout.NORTH);

		remarksLabel = new JLabel("<html>" + ScaleOfPreference.getComments()
				+ "</html>");
		remarksLabel.setHorizontalAlignment(SwingConstants.CENTER);
		remarksLabel.setFont(new Font("Tahoma", Font.ITALIC, 17));
		titlePanel.add(remarksLabel, BorderLayout.CENTER);

	}

	/**
	 * Alternative move down handler; this class does not register it as a
	 * listener, the move down button is handled in
	 * {@link #actionPerformed(ActionEvent)}.
	 * 
	 * @param e
	 *            The action event fired {@link ActionEvent}.
	 */
	protected void do_moveDownButton_actionPerformed(ActionEvent e) {
		int i = listToScale.getSelectedIndex();
		if (i == -1) {
			return;
		} else if (i >= listToScale.getModel().getSize()) {
			return;
		} else {
			@SuppressWarnings("unchecked")
			DefaultListModel<String> model = (DefaultListModel<String>) listToScale
					.getModel();
			int j = ++i;
			String moving = model.getElementAt(i);
			model.removeElementAt(i);
			model.insertElementAt(moving, j);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initForVoting() {
		// Sorting takes precedence when both settings are on. Both reorder options in place, which
		// fires no model event, so updateUI is needed to repaint the list.
		if (shouldSort) {
			Collections.sort(options);
			listToScale.updateUI();
		} else if (shouldShuffle) {
			Collections.shuffle(options);
			listToScale.updateUI();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getScreenCount() {
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		int i = listToScale.getSelectedIndex();
		if (i == -1) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			return;
		} else if (i >= listToScale.getModel().getSize() - 1) {
			moveDownButton.setEnabled(false);
		} else {
			moveDownButton.setEnabled(true);
		}
		if (i == 0) {
			moveUpButton.setEnabled(false);
		} else {
			moveUpButton.setEnabled(true);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JButton source = (JButton) e.getSource();
		if (source == voteButton) {
			// Submits the options list as currently ordered, with any deletions applied.
			vote.setOptions(options);
			// The old value is null, so PropertyChangeSupport fires this event on every click,
			// even when the same vote object is sent again.
			firePropertyChange("Vote", null, vote);
		} else if (source == moveUpButton) {
			if (listToScale.getSelectedIndex() < 1) {
				source.setSelected(false);
				return;
			} else {
				int i = listToScale.getSelectedIndex();
				@SuppressWarnings("unchecked")
				DefaultListModel<String> model = (DefaultListModel<String>) listToScale
						.getModel();
				String moving = model.getElementAt(i);
				// The item is removed first and then reinserted one slot earlier. For example,
				// [A,B,C] with 2 selected becomes [A,B] and then [A,C,B].
				model.removeElementAt(i);
				int j = i - 1;
				model.insertElementAt(moving, j);
				// Keeps the moved item selected, so repeated clicks keep moving it and
				// valueChanged updates both buttons.
				listToScale.setSelectedIndex(j);
			}
		} else if (source == moveDownButton) {
			int i = listToScale.getSelectedIndex();
			if (i == -1) {
				return;
			} else if (i >= listToScale.getModel().getSize()) {
				return;
			} else {
				@SuppressWarnings("unchecked")
				DefaultListModel<String> model = (DefaultListModel<String>) listToScale
						.getModel();
				int j;
				String moving = model.getElementAt(i);
				// After the removal, index i+1 falls just after the former next item. For example,
				// [A,B,C] with 0 selected becomes [B,C] and then [B,A,C].
				model.removeElementAt(i);
				model.insertElementAt(moving, j = ++i);
				// Selection follows the moved item to its new index.
				listToScale.setSelectedIndex(j);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JPanel getScreen() {
		return this;
	}

}
