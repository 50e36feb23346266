/*
 * Wraps a Swing color chooser in a closable, iconifiable internal frame titled by the given
 * command. Every change to the selected color is forwarded at once to the owning
 * FontsColorsChooser through setColor.
 */
package it.milevo.app.redux.application.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorChooser extends JInternalFrame
{
	protected FontsColorsChooser fontsColorsChooser;
	protected Color initColor;
	public ColorChooser(String comand, FontsColorsChooser fcc, Color color) 
	{
		// The flags make the frame not resizable, closable, not maximizable and iconifiable.
		super(comand, false, true, false, true);
		fontsColorsChooser = fcc;
		initColor = color;
		final JColorChooser tcc = new JColorChooser();
		tcc.setPreviewPanel(null);
		tcc.getSelectionModel().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e) 
			{
				Color newColor  = tcc.getColor();
				fontsColorsChooser.setColor(newColor, "pippo");
			}
		});
		tcc.setBorder(BorderFactory.createTitledBorder(comand));
		// An empty JPanel replaces the default preview, so no preview area is shown.
		tcc.setPreviewPanel(new JPanel());
		Container contentPane = getContentPane();
		contentPane.add(tcc, BorderLayout.CENTER);
	}
}
