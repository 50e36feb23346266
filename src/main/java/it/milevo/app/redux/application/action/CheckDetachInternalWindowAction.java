/*
 * Adds a limit to DetachInternalWindowAction: both opening paths first call check, which counts
 * open windows of the reference class through the windows manager. At the limit it shows the
 * warning message, actionPerformed does nothing more, and perform returns null instead of a
 * window. The three constructors differ only in which parent constructor they reach: plain, with
 * an owner window, or with a key binding.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class CheckDetachInternalWindowAction
extends DetachInternalWindowAction {
	
	protected int maxWindows;
	protected String warningMessage;
	
	protected Class referenceClass;
	
	public CheckDetachInternalWindowAction(
			String actionName,
			Application appl,
			Class target,
			Class[] constParamsClasses,
			Class reference,
			int max,
			String message) {
		super( actionName, appl, target, constParamsClasses );
		referenceClass = reference;
		maxWindows = max;
		warningMessage = message;
	}
	
	public CheckDetachInternalWindowAction(
			String actionName,
			Application appl,
			Class target,
			Class[] constParamsClasses,
			Class reference,
			int max,
			String message,
			InternalWindow owner) {
		super( actionName, appl, target, constParamsClasses,owner );
		referenceClass = reference;
		maxWindows = max;
		warningMessage = message;
	}
	
	public CheckDetachInternalWindowAction(
			String actionName,
			Application appl,
			Class target,
			Class[] constParamsClasses,
			int keybordKey,
			int modificator,
			Class reference,
			int max,
			String message) {
		super( actionName, appl, target, constParamsClasses,keybordKey, modificator );
		referenceClass = reference;
		maxWindows = max;
		warningMessage = message;
	}
	
	public void actionPerformed( ActionEvent event ) {
		if (check()) {
			super.actionPerformed(event);
		}
	}
	
	public JInternalFrame perform() {
		if (check()) {
			return super.perform();
		}
		return null;
	}
	
	protected boolean check() {
		int opened = application.getWindowsManager().getWindowByInstance( referenceClass ).size();
		// Example: with max 3, two open windows pass (2<3) and three are refused; a max of 0 or
		// less refuses every time.
		if ( opened < maxWindows ) return true;
		application.showMessageDialog( warningMessage );
		return false;
	}

	public InternalWindow getOwnerWindow() {
		return ownerWindow;
	}

	public void setOwnerWindow(InternalWindow ownerWindow) {
		this.ownerWindow = ownerWindow;
	}
	
	
	
}
