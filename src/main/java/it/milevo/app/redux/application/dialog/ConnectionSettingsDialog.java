/*
 * Empty dialog type with no members of its own.
 */
package it.milevo.app.redux.application.dialog;

import javax.swing.JDialog;

public class ConnectionSettingsDialog extends JDialog  {
}
