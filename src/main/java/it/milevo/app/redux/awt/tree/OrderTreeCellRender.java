/*
 * A tree cell renderer in the application's font. It lets the default renderer set up the cell
 * first, then replaces the text of order nodes named LEAF_NAME with a line built by describe. The
 * line is assembled from the node's fields, leaving out whatever is null, and live orders also get
 * their dynamic conditions and status.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer di un tipo di nodo dell'albero degli ordini, nel font dell'applicazione; colori e
 * icone li imposta TreeCellRendererDelegator. Il nodo foglia (LEAF) di un ordine ne riporta i dati:
 * segno, quantita', prezzo, condizione di attivazione e, per gli ordini vivi, lo stato.
 */
public class OrderTreeCellRender extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	protected Application application;

	public OrderTreeCellRender(Application application) {
		super();
		this.application = application;
		// The default font is optional; without it the renderer keeps its own font.
		Font font = application.getDefaultFont();
		if (font != null)
			setFont(font);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// super runs first, so only the text of matching leaf nodes is replaced.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof OrderTreeNode && TreeCellRendererDelegator.LEAF_NAME.equals(((OrderTreeNode) value).getOrderName()))
			setText(describe((OrderTreeNode) value));
		return this;
	}

	/** Ad esempio "acquisto 1000 3,8500 LIM", "vendita 1000 3,4900 LIM Se Prezzo <= 3,5000 (ISP) - WAI". */
	protected String describe(OrderTreeNode o) {
		// "C" maps to LOWER_BUY_LABEL and "V" to LOWER_SELL_LABEL; any other sign is shown as it
		// is.
		String sign = "C".equals(o.getSign()) ? application.getResourceString("LOWER_BUY_LABEL")
				: "V".equals(o.getSign()) ? application.getResourceString("LOWER_SELL_LABEL") : o.getSign();
		StringBuffer sb = new StringBuffer(sign + " " + o.getQuantity());
		if (o.getQuantityParam() != null)
			sb.append(" " + o.getQuantityParam());
		if (o.getPrice() != null)
			sb.append(" " + application.getDecimal4digitFormat().format(o.getPrice().doubleValue()));
		if (o.getPriceParam() != null)
			sb.append(" " + o.getPriceParam());
		// The trigger part is added only when both the parameter and the price are present. The
		// symbol is an optional part in brackets.
		if (o.getTrigerParam() != null && o.getTrigerPrice() != null)
			sb.append(" " + application.getResourceString("IF_LABEL") + " " + o.getTrigerParam() + " "
					+ application.getDecimal4digitFormat().format(o.getTrigerPrice().doubleValue())
					+ (o.getTrigerSymbol() != null ? " (" + o.getTrigerSymbol() + ")" : ""));
		// For live orders, each dynamic condition is appended after a space, then " - " and the
		// status if it is present.
		if (o instanceof LiveOrderTreeNode) {
			LiveOrderTreeNode live = (LiveOrderTreeNode) o;
			String[] conditions = live.getDynamicConditions();
			for (int i = 0; conditions != null && i < conditions.length; i++)
				sb.append(" " + conditions[i]);
			if (live.getStatus() != null)
				sb.append(" - " + live.getStatus());
		}
		return sb.toString();
	}
}
