/*
 * Builds the Scale of Preference setup panel, where the user edits a vote's title, comments and
 * ordered list of items, with changes written straight into ScaleOfPreference's static state. The
 * list uses a model whose size and elements are read from ScaleOfPreference.getOptions(), so
 * adding, deleting and reordering edit that options list directly; the model's own inherited
 * storage is never used. Items are added from a text field, removed by a right-click Delete
 * action, and moved one step with the up and down buttons, which a selection listener enables
 * according to the selected row's position. The title field and comments area push their full text
 * to ScaleOfPreference on every insert or removal.
 */
package com.blogspot.dalralin.efranchise.voteTypes.scaleOfPreference;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SOPConfigurationScreen extends JPanel {
	private static final long serialVersionUID = -4030308570273188445L;
	private JPanel rightPanel;
	private JScrollPane scrollPane;
	private JList<String> listToScale;
	private JPanel bottomPanel;
	private JTextField inputField;
	private JButton addItemButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	/**
	 * Removes the selected row through the model's removeElementAt, so the item leaves
	 * ScaleOfPreference's options list as well; does nothing when no row is selected.
	 */
	private Action deleteAction = new AbstractAction("Delete") {
		private static final long serialVersionUID = -3281860586580311964L;
		public void actionPerformed(ActionEvent e) {
			int selected = listToScale.getSelectedIndex();
			if(selected != -1) {
				DefaultListModel<String> model = (DefaultListModel<String>) listToScale.getModel();
				model.removeElementAt(selected);
			}
		}
	};
	private JPanel topPanel;
	private JPanel titlePanel;
	private JPanel commentsPanel;
	private JLabel titleLabel;
	private JTextField titleField;
	private JLabel commentsLabel;
	private JTextArea commentsArea;
	private JScrollPane commentsScrollPane;
	
	public SOPConfigurationScreen() {
		setBorder(new EmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout(10, 10));
		
		rightPanel = new JPanel();
		add(rightPanel, BorderLayout.EAST);
		
		moveUpButton = new JButton();
		moveUpButton.setEnabled(false);
		moveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_moveUpButton_actionPerformed(e);
			}
		});
		moveUpButton.setIcon(ProgramUtilities.getUpIcon());
		moveUpButton.setToolTipText("Move the selected item at the right upwards");
		
		moveDownButton = new JButton();
		moveDownButton.setEnabled(false);
		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_moveDownButton_actionPerformed(e);
			}
		});
		moveDownButton.setIcon(ProgramUtilities.getDownIcon());
		moveDownButton.setToolTipText("Move the selected item at the left downwards");
		GroupLayout gl_rightPanel = new GroupLayout(rightPanel);
		gl_rightPanel.setHorizontalGroup(
			gl_rightPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_rightPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_rightPanel.createParallelGroup(Alignment.LEADING, false)
						.addComponent(moveUpButton)
						.addComponent(moveDownButton, Alignment.TRAILING))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		gl_rightPanel.setVerticalGroup(
			gl_rightPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_rightPanel.createSequentialGroup()
					.addGap(97)
					.addComponent(moveUpButton)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(moveDownButton)
					.addContainerGap(98, Short.MAX_VALUE))
		);
		// Linking both sizes makes the two icon buttons the same width and height whatever their
		// icons measure.
		gl_rightPanel.linkSize(SwingConstants.VERTICAL, new Component[] {moveUpButton, moveDownButton});
		gl_rightPanel.linkSize(SwingConstants.HORIZONTAL, new Component[] {moveUpButton, moveDownButton});
		rightPanel.setLayout(gl_rightPanel);
		
		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		
		JPopupMenu menu = new JPopupMenu();
		menu.add(deleteAction);
		menu.addPopupMenuListener(new PopupMenuListener() {
			// Right-click selects the row under the pointer so Delete acts on it, and a click
			// below the rows selects none. Delete is disabled when nothing ends up selected. With
			// no pointer over the list, the selection is kept.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				Point selected = listToScale.getMousePosition(true);
				if(selected != null) {
					int row = listToScale.locationToIndex(selected);
					// locationToIndex returns the nearest row even for a point below the last one,
					// so the cell-bounds check is what turns such a click into a cleared
					// selection.
					listToScale.setSelectedIndex(row >= 0 && listToScale.getCellBounds(row, row).contains(selected) ? row : -1);
				}
				if(listToScale.getSelectedValue() == null)
					deleteAction.setEnabled(false);
				else
					deleteAction.setEnabled(true);
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		
		listToScale = new JList<String>();
		listToScale.setComponentPopupMenu(menu);
		// Every read goes to ScaleOfPreference.getOptions() at call time, so the list always shows
		// that shared list; a null options list reads as empty.
		listToScale.setModel(new DefaultListModel<String>() {
			private static final long serialVersionUID = 4551866761628820836L;
			public int getSize() {
				if(ScaleOfPreference.getOptions() == null)
					return 0;
				return ScaleOfPreference.getOptions().size();
			}
			public String getElementAt(int index) {
				if(ScaleOfPreference.getOptions() == null)
					return null;
				return ScaleOfPreference.getOptions().get(index);
			}
			@Override
			public void addElement(String element) {
				// The first add creates the options list if none exists yet, while remove and
				// insert quietly do nothing on a null list.
				if(ScaleOfPreference.getOptions() == null)
					ScaleOfPreference.setOptions(new ArrayList<String>());
				// Listeners hear of the new row only when addOption reports it was added, and the
				// row is taken to be the last one: with two options, an accepted add reports index
				// 2.
				if(ScaleOfPreference.addOption(element))
					this.fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}
			@Override
			public boolean removeElement(Object obj) {
				if(ScaleOfPreference.getOptions() == null)
					return false;
				boolean removed = ScaleOfPreference.getOptions().remove(obj);
				this.fireIntervalRemoved(this, 0, getSize());
				return removed;
			}
			@Override
			public void removeElementAt(int index) {
				if(ScaleOfPreference.getOptions() == null)
					return;
				// Removes by position, so with options [a, b, c] and index 1 the list becomes [a,
				// c] and row 1 is reported removed.
				ScaleOfPreference.getOptions().remove(index);
				this.fireIntervalRemoved(this, index, index);
			}
			@Override
			public void insertElementAt(String element, int index) {
				if(ScaleOfPreference.getOptions() == null)
					return;
				ScaleOfPreference.getOptions().add(index, element);
				this.fireIntervalAdded(this, index, index);
			}
			
		});
		listToScale.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Up is disabled on the first row and down on the last; for three items, selecting
				// row 2 enables up and disables down, and selecting row 0 does the reverse.
				int i = listToScale.getSelectedIndex();
				if(i == -1) {
					moveUpButton.setEnabled(false);
					moveDownButton.setEnabled(false);
					return;
				}
				if(i >= listToScale.getModel().getSize()-1)
					moveDownButton.setEnabled(false);
				else
					moveDownButton.setEnabled(true);
				if(i == 0)
					moveUpButton.setEnabled(false);
				else
					moveUpButton.setEnabled(true);
			}
		});
		listToScale.setBorder(new EmptyBorder(5, 5, 5, 5));
		listToScale.setToolTipText("The list of the items to be scaled");
		scrollPane.setViewportView(listToScale);
		
		bottomPanel = new JPanel();
		add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BorderLayout(10, 0));
		
		inputField = new JTextField();
		inputField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the field acts like pressing Add, which keeps one path for
				// adding items.
				addItemButton.doClick();
			}
		});
		inputField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				// Add is enabled only while the field holds some text; changedUpdate fires only
				// for attribute changes on this plain field, so it needs no handling.
				if(inputField.getText() == null || inputField.getText().isEmpty())
					addItemButton.setEnabled(false);
				else
					addItemButton.setEnabled(true);
			}
			public void insertUpdate(DocumentEvent e) {
				if(inputField.getText() == null || inputField.getText().isEmpty())
					addItemButton.setEnabled(false);
				else
					addItemButton.setEnabled(true);
			}
			public void changedUpdate(DocumentEvent e) {}
		});
		bottomPanel.add(inputField);
		inputField.setColumns(10);
		
		addItemButton = new JButton("Add", ProgramUtilities.getNewIcon());
		addItemButton.setEnabled(false);
		addItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_addItemButton_actionPerformed(e);
			}
		});
		addItemButton.setToolTipText("Add the item to the list of items");
		bottomPanel.add(addItemButton, BorderLayout.EAST);
		
		topPanel = new JPanel();
		add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new BorderLayout(0, 5));
		
		titlePanel = new JPanel();
		topPanel.add(titlePanel, BorderLayout.NORTH);
		titlePanel.setLayout(new BorderLayout(10, 0));
		
		titleLabel = new JLabel("Title");
		titlePanel.add(titleLabel, BorderLayout.WEST);
		
		// The text is set before the listener is attached, so loading the current title does not
		// write it back to ScaleOfPreference.
		titleField = new JTextField(ScaleOfPreference.getTitle());
		titleField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				// Every keystroke or deletion stores the whole current text, so ScaleOfPreference
				// always holds what is shown.
				ScaleOfPreference.setTitle(titleField.getText());
			}
			public void insertUpdate(DocumentEvent e) {
				ScaleOfPreference.setTitle(titleField.getText());
			}
			public void changedUpdate(DocumentEvent e) {}
		});
		titleField.setToolTipText("<html>Give a title to this vote, maybe what items are to be voted for or the reason behind the vote</html>");
		titlePanel.add(titleField);
		titleField.setColumns(10);
		
		commentsPanel = new JPanel();
		topPanel.add(commentsPanel);
		commentsPanel.setLayout(new BorderLayout(10, 0));
		
		commentsLabel = new JLabel("Comments");
		commentsPanel.add(commentsLabel, BorderLayout.WEST);
		
		commentsScrollPane = new JScrollPane();
		commentsPanel.add(commentsScrollPane, BorderLayout.CENTER);
		
		// As with the title, the starting comments are loaded before the listener exists, and
		// later edits store the full text each time.
		commentsArea = new JTextArea(ScaleOfPreference.getComments());
		commentsArea.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				ScaleOfPreference.setComments(commentsArea.getText());
			}
			public void insertUpdate(DocumentEvent e) {
				ScaleOfPreference.setComments(commentsArea.getText());
			}
			public void changedUpdate(DocumentEvent e) {}
		});
		commentsArea.setRows(3);
		commentsArea.setLineWrap(true);
		commentsArea.setWrapStyleWord(true);
		commentsArea.setToolTipText("<html>Write Comments or instructions on how the voting is to be carried out by the user</html>");
		commentsScrollPane.setViewportView(commentsArea);
	}
	/**
	 * Re-checks for empty text because this runs from both the button and the Enter key; after
	 * adding, the field is cleared and keeps focus for the next item.
	 */
	protected void do_addItemButton_actionPerformed(ActionEvent e) {
		if(inputField.getText() == null || inputField.getText().isEmpty())
			return;
		DefaultListModel<String> model = (DefaultListModel<String>) listToScale.getModel();
		model.addElement(inputField.getText());
		inputField.setText("");
		inputField.requestFocusInWindow();
	}
	/**
	 * Moves the selected item one step up by removing it and reinserting it one index lower: with
	 * [a, b, c] and c selected (i = 2), c is removed and inserted at 1, giving [a, c, b].
	 */
	protected void do_moveUpButton_actionPerformed(ActionEvent e) {
		if(listToScale.getSelectedIndex()<1)
			return;
		int i = listToScale.getSelectedIndex();
		DefaultListModel<String> model = (DefaultListModel<String>) listToScale.getModel();
		String moving = model.getElementAt(i);
		model.removeElementAt(i);
		int j = i-1;
		model.insertElementAt(moving, j);
	}
	/**
	 * Mirrors the move up: with [a, b, c] and a selected (i = 0), a is removed and reinserted at
	 * 1, giving [b, a, c].
	 */
	protected void do_moveDownButton_actionPerformed(ActionEvent e) {
		int i = listToScale.getSelectedIndex();
		if(i == -1 || i>=listToScale.getModel().getSize())
			return;
		DefaultListModel<String> model = (DefaultListModel<String>) listToScale.getModel();
		int j = i+1;
		String moving = model.getElementAt(i);
		model.removeElementAt(i);
		model.insertElementAt(moving, j);
	}
}
