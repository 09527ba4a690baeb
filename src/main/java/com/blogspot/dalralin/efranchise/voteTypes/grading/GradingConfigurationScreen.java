/*
 * Builds the Swing panel where a grading vote is set up: a title, a description, a list of grading
 * options and a list of items to be graded. The panel keeps none of this data itself: both list
 * models, the title field and the description area read from and write to the static state held by
 * Grading, so every edit reaches Grading as it happens. Typed text reaches a list in three ways:
 * the Add buttons, the Enter key, and the Edit entry of each right-click menu. All three go
 * through the two add methods, which trim the text and hand it to the list model. The two
 * Enter-to-add checkboxes are stored through GradingSettings, and the key handlers read the
 * setting from there.
 */
package com.blogspot.dalralin.efranchise.voteTypes.grading;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;
import com.blogspot.dalralin.efranchise.programUtilities.components.NotificationBox;
import com.blogspot.dalralin.efranchise.server.ServerUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class GradingConfigurationScreen extends JPanel {

	private static final long serialVersionUID = 4874764948966648652L;
	private JCheckBox enterToAddQuestionCheckBox;
	private JList<String> optionsList;
	private JCheckBox enterToAddOptionBox;
	private JButton addOptionButton;
	/**
	 * Holds the text being typed for a new option. The add method reads and clears it, and the
	 * Edit action borrows it for a moment and then restores it.
	 */
	private JTextArea optionsInputArea;
	private JList<String> listOfQuestions;
	private JTextArea questiontextArea;
	private JButton addQuestionButton;
	private JPanel configInfoPanel;
	private JTextField configTitleField;
	private JTextArea configDescriptionArea;

	public GradingConfigurationScreen() {
		setBorder(new EmptyBorder(5, 5, 5, 5));
		// Declared final because the popup listener below must reach this menu's own items to
		// enable or disable them.
		final JPopupMenu optionsPopup=new JPopupMenu();
		Action editOption=new AbstractAction("Edit") {
			
			private static final long serialVersionUID = 3923637313507969103L;

			@Override
			public void actionPerformed(ActionEvent e) {
				String edit=optionsList.getSelectedValue();
				// The dialog opens with the option's current text. Cancel, or closing the dialog,
				// changes nothing.
				final JTextArea editArea=new JTextArea(edit);
				editArea.requestFocusInWindow();
				int option = JOptionPane.showConfirmDialog(null, new JScrollPane(editArea), "Edit Option", JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,ProgramUtilities.getEditIcon());
				if(option==JOptionPane.OK_OPTION)
				{
					// The add method reads from this input area and then clears it, so whatever
					// the user had typed is saved here and put back once the edit is done.
					String before = optionsInputArea.getText();
					optionsInputArea.setText(editArea.getText());
					// The old option is removed by value before the edited text is added. The
					// edited entry goes through the same add rules as a typed one and is appended
					// at the end of the list; when they refuse it, the old option is put back.
					int count = optionsList.getModel().getSize();
					// Example with options A, B, C, editing B into A: removing B leaves A, C (size
					// 2). If Grading refuses the duplicate A, the size stays 2, which is less than
					// 3, so B is appended back, giving A, C, B.
					remove(edit,optionsList);
					do_addOptionButton_actionPerformed(e);
					if(optionsList.getModel().getSize() < count)
						((DefaultListModel<String>) optionsList.getModel()).addElement(edit);
					// Restoring the text also fires the document listener, which re-enables or
					// disables the Add Option button to match.
					optionsInputArea.setText(before);
				}
			}
		};
		optionsPopup.add(editOption);
		optionsPopup.add(new AbstractAction("Remove") {
			
			private static final long serialVersionUID = 1503721139612136459L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removal is by the selected value, not by index. The list model passes that value
				// to Grading.
				remove(optionsList.getSelectedValue(),optionsList);
			}
		});
		optionsPopup.addPopupMenuListener(new PopupMenuListener() {
			
			// Select the item under the mouse; menu items are only enabled when something is selected
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
				// locationToIndex returns the nearest cell, so a right-click below the last row
				// selects the last row. It returns -1 only when the list is empty. The loop below
				// then disables Edit and Remove, which keeps a null selection from reaching
				// remove().
				// With no pointer over the list, as from the keyboard, the selection is kept.
				Point p=optionsList.getMousePosition(true);
				if(p != null)
					optionsList.setSelectedIndex(optionsList.locationToIndex(p));
				for(Component comp : optionsPopup.getComponents())
				{
					comp.setEnabled(optionsList.getSelectedIndex()!=-1);
				}
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		final JPopupMenu questionsPopup = new JPopupMenu();
		questionsPopup.addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Follows the same rules as the options popup: the row under the pointer is
				// selected, and Edit and Remove work only while a row is selected.
				Point p=listOfQuestions.getMousePosition(true);
				if(p != null)
					listOfQuestions.setSelectedIndex(listOfQuestions.locationToIndex(p));
				for(Component comp : questionsPopup.getComponents())
				{
					comp.setEnabled(listOfQuestions.getSelectedIndex()!=-1);
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		Action editQuestion=new AbstractAction("Edit") {
			
			private static final long serialVersionUID = -4812793504158126976L;

			@Override
			public void actionPerformed(ActionEvent e) {
				String edit=listOfQuestions.getSelectedValue();
				// The dialog opens with the item's current text. Cancel leaves the list as it was.
				final JTextArea editArea=new JTextArea(edit);
				editArea.requestFocusInWindow();
				int option = JOptionPane.showConfirmDialog(null, new JScrollPane(editArea), "Edit Option", JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,ProgramUtilities.getEditIcon());
				if(option==JOptionPane.OK_OPTION)
				{
					// Saved for the same reason as in the option editor, because the add method
					// clears the question area.
					String before = questiontextArea.getText();
					questiontextArea.setText(editArea.getText());
					// Unlike the options editor, the new text is added first and the old item is
					// removed only if the add succeeded. A rejected edit, empty or the same as an
					// item already listed, leaves the original item in place.
					int count = listOfQuestions.getModel().getSize();
					// added is true whenever the text was non-blank, even when Grading refuses it,
					// so the size check is what confirms that a row was really added. Example with
					// items X, Y, editing X into Z: the list grows to X, Y, Z (3 > 2), then X is
					// removed, leaving Y, Z.
					boolean added=do_addQuestionButton_actionPerformed(e);
					if(added && listOfQuestions.getModel().getSize() > count)
					{
						remove(edit,listOfQuestions);
					}
					questiontextArea.setText(before);
				}
			}
		};
		questionsPopup.add(editQuestion);
		Action removeQuestion=new AbstractAction("Remove") {
			
			private static final long serialVersionUID = -36351581644964401L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The selection cannot be empty here, because the popup listener disables this
				// entry when nothing is selected.
				remove(listOfQuestions.getSelectedValue(),listOfQuestions);
			}
		};
		questionsPopup.add(removeQuestion);
		setLayout(new BorderLayout(0, 0));
		JPanel mainPanel = new JPanel();
		add(mainPanel);
		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(new TitledBorder(null, "Grading Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Zero rows and two columns, so the list fills the left half and the entry controls fill
		// the right half, with a 5-pixel gap between them.
		optionsPanel.setLayout(new GridLayout(0, 2, 5, 0));
		JPanel optionsListPanel = new JPanel();
		optionsPanel.add(optionsListPanel);
		optionsListPanel.setLayout(new BorderLayout(0, 0));
		JScrollPane scrollPane = new JScrollPane();
		optionsListPanel.add(scrollPane, BorderLayout.CENTER);
		optionsList = new JList<String>();
		optionsList.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The model reads from and writes to the options held by Grading
		optionsList.setModel(new DefaultListModel<String>()
		{
			
			private static final long serialVersionUID = 8302525974792732885L;

			public int getSize() {
			    // A missing options list reads as empty, so the screen can be built before Grading
			    // holds any options.
			    if (Grading.getOptions() == null) {
			        return 0;
			    }else
			    {
			    	return Grading.getOptions().size();
			    }
			}

			public String getElementAt(int index) {
			    if (Grading.getOptions() == null) {
			        return null;
			    }else
			    {
			    	return Grading.getOptions().get(index);
			    }
			}

			@Override
			public void addElement(String element) {
				if(Grading.getOptions()==null)
				{
					// A missing list is created first, so that Grading.addOption has somewhere to
					// store the entry.
					Grading.setOptions(new ArrayList<>());
				}
				// A new option is the last row; one refused as a duplicate adds no row.
				if(Grading.addOption(element))
					fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}

			@Override
			public boolean removeElement(Object obj) {
				if(Grading.getOptions()==null)
					return false;
				// Options are matched by the string form of the value passed in.
				boolean removed=Grading.removeOption(obj.toString());
				// Instead of the one removed row, the whole range from 0 to the new size is
				// reported, so the list re-reads every row from Grading. The event fires even when
				// nothing matched.
				fireIntervalRemoved(this, 0, getSize());
				return removed;
			}
		});
		optionsList.setComponentPopupMenu(optionsPopup);
		scrollPane.setViewportView(optionsList);
		optionsList.setToolTipText("<html>These are the lists of options.Options can be anything from one word to a sentence");
		JPanel entryPanel = new JPanel();
		optionsPanel.add(entryPanel);
		
		enterToAddOptionBox = new JCheckBox("Press \"Enter\" to Add");
		enterToAddOptionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each toggle is written to GradingSettings and saved straight away. The Enter
				// handler reads the setting from there, not from this box.
				GradingSettings.setEnterToAddOption(enterToAddOptionBox.isSelected());
				GradingSettings.saveSettings();
			}
		});
		// setSelected fires no action event, so showing the stored value here does not save the
		// settings again.
		enterToAddOptionBox.setSelected(GradingSettings.isEnterToAddOption());
		
		addOptionButton = new JButton("Add Option");
		// Starts disabled because the input area starts empty. The document listener below enables
		// it once there is non-blank text.
		addOptionButton.setEnabled(false);
		addOptionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_addOptionButton_actionPerformed(e);
			}
		});
		addOptionButton.setToolTipText("Add the option in the text area to the list of options");
		JScrollPane optionScrollPane = new JScrollPane();
		GroupLayout gl_entryPanel = new GroupLayout(entryPanel);
		// The input area sits on top and stretches, the checkbox is below it at a fixed width, and
		// the button is aligned to the right at a fixed width.
		gl_entryPanel.setHorizontalGroup(
			gl_entryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_entryPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_entryPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_entryPanel.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_entryPanel.createSequentialGroup()
								.addComponent(optionScrollPane, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
								.addContainerGap())
							.addGroup(gl_entryPanel.createSequentialGroup()
								.addComponent(enterToAddOptionBox, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
								.addContainerGap()))
						.addGroup(Alignment.TRAILING, gl_entryPanel.createSequentialGroup()
							.addComponent(addOptionButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
							.addContainerGap())))
		);
		gl_entryPanel.setVerticalGroup(
			gl_entryPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_entryPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(optionScrollPane, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(enterToAddOptionBox)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(addOptionButton)
					.addGap(6))
		);
		optionsInputArea = new JTextArea();
		optionsInputArea.setBorder(new EmptyBorder(2, 2, 2, 2));
		optionsInputArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				do_optionsInputArea_keyPressed(e);
			}
		});
		// Insert and remove events cover every change to the text, so the button state is checked
		// after each keystroke or setText.
		optionsInputArea.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				checkUpdate();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				checkUpdate();
			}
			
			// This event reports attribute changes, which a plain text area does not use for its
			// text, so there is nothing to check.
			@Override
			public void changedUpdate(DocumentEvent e) {}
			
			void checkUpdate()
			{
				String contents=optionsInputArea.getText();
				// Whitespace-only text keeps the button disabled, which matches the trim check in
				// the add method.
				if(contents==null || contents.trim().isEmpty())
				{
					addOptionButton.setEnabled(false);
				}else
				{
					addOptionButton.setEnabled(true);
				}
			}
		});
		optionScrollPane.setViewportView(optionsInputArea);
		optionsInputArea.setLineWrap(true);
		optionsInputArea.setWrapStyleWord(true);
		optionsInputArea.setToolTipText("<html>Type your Option here.");
		entryPanel.setLayout(gl_entryPanel);
		
		JPanel questionsPanel = new JPanel();
		questionsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Items to be voted for", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Uses the same two-column split as the options section: the list on the left and the
		// entry controls on the right.
		questionsPanel.setLayout(new GridLayout(0, 2, 5, 0));
		
		JPanel questionsListPanel = new JPanel();
		questionsPanel.add(questionsListPanel);
		questionsListPanel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane questionsListPane = new JScrollPane();
		questionsListPanel.add(questionsListPane, BorderLayout.CENTER);
		
		listOfQuestions = new JList<String>();
		listOfQuestions.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The model reads from and writes to the questions held by Grading
		listOfQuestions.setModel(new DefaultListModel<String>()
		{
			
			private static final long serialVersionUID = -5512044563996699811L;

			public int getSize() {
			    // As with options, a missing questions list reads as empty.
			    if (Grading.getQuestions() == null) {
			        return 0;
			    }else
			    {
			    	return Grading.getQuestions().size();
			    }
			}

			public String getElementAt(int index) {
			    if (Grading.getQuestions() == null) {
			        return null;
			    }else
			    {
			    	return Grading.getQuestions().get(index);
			    }
			}

			@Override
			public void addElement(String element) {
				if(Grading.getQuestions()==null)
				{
					// Creates the list on the first add so that Grading.addQuestion has somewhere
					// to store the entry.
					Grading.setQuestions(new ArrayList<>());
				}
				// An item Grading refuses adds no row. Otherwise the new item is reported as the
				// last row.
				if(Grading.addQuestion(element))
					fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}

			@Override
			public boolean removeElement(Object obj) {
				if(Grading.getQuestions()==null)
					return false;
				boolean removed= Grading.removeQuestion(obj.toString());
				// Reports the whole range from 0 to the new size, so the list re-reads every row,
				// whether or not an item was removed.
				fireIntervalRemoved(this, 0, getSize());
				return removed;
			}
		});
		listOfQuestions.setComponentPopupMenu(questionsPopup);
		listOfQuestions.setToolTipText("The items which are supposed to be graded appear here.");
		questionsListPane.setViewportView(listOfQuestions);
		
		JPanel addQuestionPanel = new JPanel();
		questionsPanel.add(addQuestionPanel);
		
		JScrollPane questionAreaPane = new JScrollPane();
		
		enterToAddQuestionCheckBox = new JCheckBox("Press \"Enter\" to Add");
		enterToAddQuestionCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_enterToAddQuestionCheckBox_actionPerformed(e);
			}
		});
		// Shows the stored setting without firing an action event, so nothing is saved here.
		enterToAddQuestionCheckBox.setSelected(GradingSettings.isEnterToAddQuestion());
		enterToAddQuestionCheckBox.setToolTipText("<html>When you press enter in the area above, the item is automatically added to the list of questions</html>");
		addQuestionButton = new JButton("Add Question");
		// Starts disabled because the question area starts empty.
		addQuestionButton.setEnabled(false);
		addQuestionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_addQuestionButton_actionPerformed(e);
			}
		});
		addQuestionButton.setToolTipText("Add the item in the text area to the list of items to be voted for.");
		GroupLayout gl_addQuestionPanel = new GroupLayout(addQuestionPanel);
		gl_addQuestionPanel.setHorizontalGroup(
			gl_addQuestionPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_addQuestionPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_addQuestionPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(questionAreaPane)
						.addComponent(enterToAddQuestionCheckBox)
						.addComponent(addQuestionButton, Alignment.TRAILING))
					.addContainerGap())
		);
		gl_addQuestionPanel.setVerticalGroup(
			gl_addQuestionPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_addQuestionPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(questionAreaPane, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(enterToAddQuestionCheckBox)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(addQuestionButton)
					.addGap(6))
		);
		
		questiontextArea = new JTextArea();
		questiontextArea.setBorder(new EmptyBorder(2, 2, 2, 2));
		questiontextArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				do_questiontextArea_keyPressed(e);
			}
		});
		questiontextArea.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateButton();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateButton();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {}
			
			void updateButton()
			{
				// Unlike the options area, this tests the untrimmed text, so whitespace alone
				// enables the button. The add method then refuses such text and shows a notice.
				addQuestionButton.setEnabled(questiontextArea.getText()!=null && !questiontextArea.getText().isEmpty());
			}
		});
		questiontextArea.setLineWrap(true);
		questiontextArea.setWrapStyleWord(true);
		questiontextArea.setToolTipText("<html>Type your question here and click on Add Question Button to add the current content to the list of questions</html>");
		questionAreaPane.setViewportView(questiontextArea);
		addQuestionPanel.setLayout(gl_addQuestionPanel);
		
		configInfoPanel = new JPanel();
		
		JPanel configTitlePanel = new JPanel();
		configTitlePanel.setToolTipText("<html>Write the title of this Grading or give it a name. <br>This can be anything to give the voters an idea of what they are voting for.");
		configTitlePanel.setBorder(new TitledBorder(null, "Title or Name of this Grading", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		JPanel configDescriptionPanel = new JPanel();
		configDescriptionPanel.setToolTipText("<html>You can write information as how the grading is supposed to be done<br>or what the items to be graded are.");
		configDescriptionPanel.setBorder(new TitledBorder(null, "Description of this Grading", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GroupLayout gl_configInfoPanel = new GroupLayout(configInfoPanel);
		// The title and description panels share one width, which can stretch, and a gap of at
		// least 58 pixels is kept on the right.
		gl_configInfoPanel.setHorizontalGroup(
				gl_configInfoPanel.createParallelGroup(Alignment.TRAILING)
					.addGroup(Alignment.LEADING, gl_configInfoPanel.createSequentialGroup()
						.addGroup(gl_configInfoPanel.createParallelGroup(Alignment.TRAILING, false)
							.addComponent(configTitlePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(configDescriptionPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE))
						.addContainerGap(58, Short.MAX_VALUE))
		);
		// The title panel keeps its preferred height, and the description panel is fixed at 60
		// pixels.
		gl_configInfoPanel.setVerticalGroup(
				gl_configInfoPanel.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_configInfoPanel.createSequentialGroup()
						.addGap(4)
						.addComponent(configTitlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(configDescriptionPanel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		configDescriptionPanel.setLayout(new BorderLayout(0,0));
		
		JScrollPane configDescriptionScroll = new JScrollPane();
		configDescriptionPanel.add(configDescriptionScroll,BorderLayout.CENTER);
		
		// Starts from the description already held in Grading. The listener is attached
		// afterwards, so this initial text is not written back.
		configDescriptionArea=new JTextArea(Grading.getComments());
		configDescriptionArea.setLineWrap(true);
		configDescriptionArea.setWrapStyleWord(true);
		configDescriptionArea.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				// Each insert or removal writes the whole text to Grading, so Grading always
				// matches what is shown.
				Grading.setComments(configDescriptionArea.getText());
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				Grading.setComments(configDescriptionArea.getText());
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		configDescriptionArea.setBorder(new EmptyBorder(2, 2, 0, 2));
		configDescriptionScroll.setViewportView(configDescriptionArea);
		
		configTitlePanel.setLayout(new BorderLayout(0, 0));
		
		// Starts from the title held in Grading. As with the description, the listener is attached
		// after the field is filled.
		configTitleField = new JTextField(Grading.getTitle());
		configTitleField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				Grading.setTitle(configTitleField.getText());
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				Grading.setTitle(configTitleField.getText());
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		configTitleField.setBorder(new EmptyBorder(2, 2, 0, 2));
		configTitlePanel.add(configTitleField, BorderLayout.CENTER);
		configTitleField.setColumns(10);
		configInfoPanel.setLayout(gl_configInfoPanel);
		GroupLayout gl_mainPanel = new GroupLayout(mainPanel);
		// The three sections are stacked with fixed preferred widths: 419 pixels for the info and
		// options sections, and 475 for the items section.
		gl_mainPanel.setHorizontalGroup(
			gl_mainPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainPanel.createSequentialGroup()
					.addGap(10)
					.addGroup(gl_mainPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(configInfoPanel, GroupLayout.PREFERRED_SIZE, 419, GroupLayout.PREFERRED_SIZE)
						.addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 419, GroupLayout.PREFERRED_SIZE)
						.addComponent(questionsPanel, GroupLayout.PREFERRED_SIZE, 475, GroupLayout.PREFERRED_SIZE)))
		);
		// The options and items sections are fixed at 142 and 141 pixels high. The info section
		// keeps its preferred height.
		gl_mainPanel.setVerticalGroup(
			gl_mainPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainPanel.createSequentialGroup()
					.addGap(11)
					.addComponent(configInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(6)
					.addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
					.addGap(36)
					.addComponent(questionsPanel, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
		);
		mainPanel.setLayout(gl_mainPanel);
	}
	
	protected boolean remove(String edit,JList<String> list) {
		// Both lists are given DefaultListModel subclasses, so the cast holds, and the call
		// reaches the overridden removeElement, which deletes the entry from Grading.
		DefaultListModel<String> model = (DefaultListModel<String>) list.getModel();
		// Returns whether Grading removed the value. The Edit and Remove actions do not use this
		// result.
		boolean removed=model.removeElement(edit);
		return removed;
	}
	protected void do_enterToAddQuestionCheckBox_actionPerformed(ActionEvent e) {
		// The setting is saved on every toggle, and the Enter handler reads it back through
		// GradingSettings.
		GradingSettings.setEnterToAddQuestion(enterToAddQuestionCheckBox.isSelected());
		GradingSettings.saveSettings();
	}
	/**
	 * Returns true whenever the text was non-blank, even when Grading refuses it as a duplicate.
	 * Callers that need to know whether a row was added compare the list size before and after.
	 */
	protected boolean do_addOptionButton_actionPerformed(ActionEvent e) {
		String optionToAdd=optionsInputArea.getText();
		// Text that is empty once trimmed is rejected, and leading and trailing spaces are
		// stripped from what is stored.
		if(optionToAdd!=null && !optionToAdd.trim().isEmpty())
		{
			optionToAdd=optionToAdd.trim();
			DefaultListModel<String> model = (DefaultListModel<String>) optionsList.getModel();
			model.addElement(optionToAdd);
			// Clearing the area also disables the Add Option button through the document listener.
			optionsInputArea.setText("");
			optionsInputArea.requestFocusInWindow();
			return true;
		}
		else
		{
			// On blank text, a notice is shown, the list is left unchanged, and focus goes back to
			// the input area.
			NotificationBox.showMessage(ServerUI.getCurrentScreen(), "There is no option to add");
			optionsInputArea.requestFocusInWindow();
			return false;
		}
	}
	/**
	 * Follows the same path as the option add method, and its true result likewise means only that
	 * the text was non-blank.
	 */
	protected boolean do_addQuestionButton_actionPerformed(ActionEvent e) {
		String questionToAdd=questiontextArea.getText();
		// As with options, text that is empty once trimmed is rejected.
		if(questionToAdd!=null && !questionToAdd.trim().isEmpty())
		{
			questionToAdd=questionToAdd.trim();
			DefaultListModel<String> model = (DefaultListModel<String>) listOfQuestions.getModel();
			model.addElement(questionToAdd);
			// Clearing the area disables the Add Question button through its document listener.
			questiontextArea.setText("");
			questiontextArea.requestFocusInWindow();
			return true;
		}
		else
		{
			// Reached, for example, when the area holds only spaces, since the button is enabled
			// by any non-empty text.
			NotificationBox.showMessage(ServerUI.getCurrentScreen(), "There is no Item to add. The text area is empty");
			questiontextArea.requestFocusInWindow();
			return false;
		}
	}
	/**
	 * With the setting on, Enter acts as the Add Option button and the key is consumed, so no
	 * newline enters the text. doClick does nothing on a disabled button, so Enter in a blank area
	 * adds nothing. With the setting off, Enter types a newline, and an option may span several
	 * lines, since trim strips only the ends.
	 */
	protected void do_optionsInputArea_keyPressed(KeyEvent evt) {
		if(evt.getKeyCode()==KeyEvent.VK_ENTER)
		{
			if(GradingSettings.isEnterToAddOption())
			{
				addOptionButton.doClick();
				evt.consume();
			}
		}
	}
	/**
	 * Works like the option key handler. Because whitespace alone enables the Add Question button,
	 * Enter in such an area reaches the add method, which shows the empty-text notice.
	 */
	protected void do_questiontextArea_keyPressed(KeyEvent evt) {
		if(evt.getKeyCode()==KeyEvent.VK_ENTER)
		{
			if(GradingSettings.isEnterToAddQuestion())
			{
				addQuestionButton.doClick();
				evt.consume();
			}
		}
	}
}
