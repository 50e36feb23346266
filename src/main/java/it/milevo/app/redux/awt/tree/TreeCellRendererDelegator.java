/*
 * Picks one of several preconfigured OrderTreeCellRender instances for each JTree node and returns
 * that renderer's component, so the root, orders, take profits, stop losses, dynamic orders, AT
 * orders and other nodes each get their own icon and text colour. The constructor builds every
 * renderer once and takes four of the node names from Application.getResourceString.
 * getTreeCellRendererComponent then compares each node's display text with those names using exact
 * string equality. A node whose text matches none of them, or an AT node when no AT renderer
 * exists, falls through to the small-font leaf renderer.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Delegator per la gestione della tabella ordini.
 * In base al tipo di riga, illustra un tipo di riga diversa
 *
 */
public class TreeCellRendererDelegator implements TreeCellRenderer {

    public static final String TOP_NAME_CODE = "NODE_TOP_LABEL";
    public static final String ORDER_NAME_CODE = "NODE_ORDER_LABEL";
    public static final String DYNAMIC_ORDER_NAME_CODE = "NODE_DYNAMIC_LABEL";
    public static final String AT_ORDER_NAME_CODE = "NODE_AT_ORDER_LABEL";
    public static final String LEAF_NAME = "LEAF";

    public static final Color ORDER_COLOR = Color.decode("0x287DD2");
    public static final Color TAKE_PROFIT_COLOR = Color.decode("0x6ABC5A");
    public static final Color STOP_LOSS_COLOR = Color.decode("0xFF0000");
    public static final Color DYNAMIC_COLOR = Color.decode("0x2BAC00");
    public static final Color AT_ORDER_COLOR = Color.decode("0xD75C1A");
    public static final Color LEAF_COLOR = Color.white;
    /**
     * Field initializers run before the constructor body, so this colour is ready when the leaf
     * and top renderers are configured.
     */
    protected Color blueFGColor = Color.decode("0x18416A");
    protected OrderTreeCellRender topRenderer;
    protected OrderTreeCellRender leafRenderer;
    protected OrderTreeCellRender ordeRenderer;
    protected OrderTreeCellRender tpRenderer;
    protected OrderTreeCellRender slRenderer;
    protected OrderTreeCellRender dynRenderer;
    /**
     * Stays null when no AT icon is given; dispatch checks for null before using it.
     */
    protected OrderTreeCellRender atRenderer;
    /**
     * Defaults. The six-argument constructor replaces the top, order, dynamic and AT names with
     * resource strings, while TAKE_PROFIT_NAME and STOP_LOSS_NAME keep these literals; the fields
     * are public and not final, so changing one later changes which nodes match.
     */
    public  String TOP_NAME = "GERARCHIA ORDINI";
    public  String ORDER_NAME = "ORDINE";
    public  String TAKE_PROFIT_NAME = "TAKE PROFIT";
    public  String DYNAMIC_ORDER_NAME = "ORDINE DINAMICO";
    public  String STOP_LOSS_NAME = "STOP LOSS";
    public  String AT_ORDER_NAME = "ORDINE AT";
    /**
     *
     * @param orderImage icona da utilizzare per l'ordine
     * @param dynImage icona da utilizzare per l'ordine dinamico
     */
    public TreeCellRendererDelegator(Application appl, Icon orderImage, Icon dynImage){
        // Take-profit, stop-loss and AT icons are passed as null, so atRenderer stays null and
        // nodes with the AT name render as leaves.
        this(appl, orderImage, null, null, dynImage, null);
    }
    /**
     *
     * @param orderImage icona da utilizzare per l'ordine
     * @param tpImage icona da utilizzare per il take profit
     * @param slImage icona da utilizzare per lo stop loss
     */
    public TreeCellRendererDelegator(Application appl, Icon orderImage, Icon tpImage, Icon slImage){
        // Dynamic and AT icons are null here, so AT-named nodes render as leaves.
        this(appl, orderImage, tpImage, slImage, null, null);
    }

      /**
     *
     * @param orderImage icona da utilizzare per l'ordine
     * @param tpImage icona da utilizzare per il take profit
     * @param slImage icona da utilizzare per lo stop loss
     * @param dynImage icona ordine dinamico
     * @param atOrderImage icona ordine AT
     */
    public TreeCellRendererDelegator(Application appl, Icon orderImage, Icon tpImage,
                Icon slImage, Icon dynImage, Icon atOrderImage) {
        ORDER_NAME = appl.getResourceString(ORDER_NAME_CODE);
        DYNAMIC_ORDER_NAME = appl.getResourceString(DYNAMIC_ORDER_NAME_CODE);
         TOP_NAME  = appl.getResourceString(TOP_NAME_CODE);
        AT_ORDER_NAME  = appl.getResourceString(AT_ORDER_NAME_CODE);
        // The leaf renderer has no icons, and its selection colours are set to the same values as
        // its non-selection ones.
        leafRenderer = new OrderTreeCellRender(appl);
        leafRenderer.setClosedIcon(null);
        leafRenderer.setOpenIcon(null);
        leafRenderer.setLeafIcon(null);
        leafRenderer.setBackgroundNonSelectionColor(Color.white);
        leafRenderer.setTextNonSelectionColor(blueFGColor);
        leafRenderer.setBackgroundSelectionColor(Color.white);
        leafRenderer.setTextSelectionColor(blueFGColor);
        Font f = leafRenderer.getFont();
        // Two points smaller than the renderer's starting font, for example 12 becomes 10, keeping
        // the same face and style.
        Font smallFont = new Font(f.getName(), f.getStyle(), f.getSize()-2);
        leafRenderer.setFont(smallFont);
        topRenderer = new OrderTreeCellRender(appl);
        topRenderer.setClosedIcon(null);
        topRenderer.setOpenIcon(null);
        topRenderer.setLeafIcon(null);
        topRenderer.setBackgroundNonSelectionColor(Color.white);
        topRenderer.setTextNonSelectionColor(blueFGColor);
        // The order, take-profit, stop-loss and dynamic renderers are always built, even when
        // their icon argument is null.
        ordeRenderer = new OrderTreeCellRender(appl);
        ordeRenderer.setClosedIcon(orderImage);
        ordeRenderer.setOpenIcon(orderImage);
        ordeRenderer.setLeafIcon(orderImage);
        ordeRenderer.setBackgroundNonSelectionColor(Color.white);
        ordeRenderer.setTextNonSelectionColor(ORDER_COLOR);

        tpRenderer = new OrderTreeCellRender(appl);
        tpRenderer.setClosedIcon(tpImage);
        tpRenderer.setOpenIcon(tpImage);
        tpRenderer.setLeafIcon(tpImage);
        tpRenderer.setBackgroundNonSelectionColor(Color.white);
        tpRenderer.setTextNonSelectionColor(TAKE_PROFIT_COLOR);

        slRenderer = new OrderTreeCellRender(appl);
        slRenderer.setClosedIcon(slImage);
        slRenderer.setOpenIcon(slImage);
        slRenderer.setLeafIcon(slImage);
        slRenderer.setBackgroundNonSelectionColor(Color.white);
        slRenderer.setTextNonSelectionColor(STOP_LOSS_COLOR);

        dynRenderer = new OrderTreeCellRender(appl);
        dynRenderer.setClosedIcon(dynImage);
        dynRenderer.setOpenIcon(dynImage);
        dynRenderer.setLeafIcon(dynImage);
        dynRenderer.setBackgroundNonSelectionColor(Color.white);
        dynRenderer.setTextNonSelectionColor(DYNAMIC_COLOR);
        
        // The AT renderer is the only one built conditionally, which is why dispatch tests it for
        // null.
        if (atOrderImage != null) {
        	atRenderer = new OrderTreeCellRender(appl);
        	atRenderer.setClosedIcon(atOrderImage);
        	atRenderer.setOpenIcon(atOrderImage);
        	atRenderer.setLeafIcon(atOrderImage);
        	atRenderer.setBackgroundNonSelectionColor(Color.white);
        	atRenderer.setTextNonSelectionColor(AT_ORDER_COLOR);
        }
    }

    /**
     * Every call returns the component of one shared renderer, so that renderer's state is
     * overwritten on each row it draws.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,boolean leaf, int row, boolean hasFocus) {
       // JTree's default conversion returns the value's toString, and this text is what the name
       // comparisons test.
       String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
       // Value must be a DefaultMutableTreeNode or the cast throws. The root is tested first, so
       // it always uses topRenderer whatever its text; after that, if two names are equal the
       // earlier test wins.
       if( ((DefaultMutableTreeNode)value).isRoot() ) return topRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
       else if( stringValue.equals(ORDER_NAME)) return ordeRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
       else if ( stringValue.equals(TAKE_PROFIT_NAME)) return tpRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
       else if ( stringValue.equals(STOP_LOSS_NAME)) return slRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
       else if ( stringValue.equals(DYNAMIC_ORDER_NAME)) return dynRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
       else if ( stringValue.equals(AT_ORDER_NAME) && atRenderer != null) return atRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
       // Fallback for any text that matches no name.
       return leafRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }

}
