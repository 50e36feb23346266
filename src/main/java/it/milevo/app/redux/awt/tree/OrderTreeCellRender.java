package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;

import java.awt.Font;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer di un tipo di nodo dell'albero degli ordini, nel font dell'applicazione; colori e
 * icone li imposta TreeCellRendererDelegator.
 */
public class OrderTreeCellRender extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public OrderTreeCellRender(Application application) {
		super();
		Font font = application.getDefaultFont();
		if (font != null)
			setFont(font);
	}
}
