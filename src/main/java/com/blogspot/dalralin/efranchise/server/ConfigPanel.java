/*
 * Builds the configuration screen's right-hand column of three buttons, with the centre of the
 * border layout left free for other content. "Done" runs four steps in order: it tells the current
 * vote type its configuration is finished, marks the server configured, saves that configuration
 * as the last used one and returns to the main screen. "Save" and "Load" hand off to the server's
 * configuration file routines.
 */
package com.blogspot.dalralin.efranchise.server;

import com.blogspot.dalralin.efranchise.programUtilities.ProgramUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ConfigPanel extends JPanel
{

    private static final long serialVersionUID = -5104780196301317811L;
    private JPanel sidePanel;
    private JButton doneButton;
    private JButton saveButton;
    private JButton loadButton;

    /**
     * Creates a panel which shows a general configuration interface fit for all
     * the voting types.
     */
    public ConfigPanel()
    {
        setBorder(new EmptyBorder(20, 20, 20, 20));
        sidePanel = new JPanel();
        // Zero rows with one column lets the grid add a row for each button, so the three buttons
        // stack vertically at equal height.
        sidePanel.setLayout(new GridLayout(0, 1, 0, 0));

        doneButton = new JButton("Done", ProgramUtilities.getDoneIcon());
        doneButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The vote type is told first so its settings are final before the server is
                // flagged configured and the last used configuration is saved.
                ServerSettings.getCurrentVoteType().configurationDone();
                Server.setServerConfigured(true);
                Server.saveLastUsedConfig();
                ServerUI.showMain();

            }
        });
        doneButton.setToolTipText("Finish creating the configuration ");
        sidePanel.add(doneButton);

        // The HTML label centres the text over two lines so the button stays narrow in the side
        // column.
        saveButton = new JButton("<html><center>Save<br> Configuration</center></html>", ProgramUtilities.getSaveIcon());
        saveButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                Server.saveConfiguration();
            }
        });
        saveButton.setActionCommand("Save Configuration");
        saveButton.setToolTipText("Save configuration to a file");
        sidePanel.add(saveButton);

        loadButton = new JButton("<html><center>Load <br>Configuration</center></html>", ProgramUtilities.getOpenIcon());
        loadButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                Server.openConfiguration();
            }
        });
        loadButton.setActionCommand("Load Configuration");
        loadButton.setToolTipText("Load configuration from a file");
        sidePanel.add(loadButton);

        // The 20-pixel gaps keep the east column apart from any content placed in the centre.
        setLayout(new BorderLayout(20, 20));

        Box.createVerticalStrut(20);
        add(sidePanel, BorderLayout.EAST);

    }
}
