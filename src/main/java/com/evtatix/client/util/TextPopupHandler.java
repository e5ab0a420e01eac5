/*
 * Adds a right-click editing menu and undo/redo keys to a text component. The static install
 * method is the only way in: for an editable component it creates an UndoManager, listens to the
 * document, binds Ctrl+Z and Ctrl+Y, then registers a handler that holds the same UndoManager. The
 * handler rebuilds the popup on every trigger, so each item's enabled state matches the current
 * selection, undo history and clipboard. Undo, redo, cut and paste appear only when an UndoManager
 * exists, which depends on editability at install time, not later.
 */
package com.evtatix.client.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Attaches a standard right-click popup menu to a {@link JTextComponent}
 * text box that provides undo, redo, cut, copy, paste and select all. Use the static {@link #install}
 * method immediately after creating a {@link JTextComponent}
 * to create a {@link TextPopupHandler} to link the popup and the 
 * {@link JTextComponent}.
 */
public class TextPopupHandler extends MouseAdapter {
	private JTextComponent target;
	/**
	 * Null when the target was read-only at install; this null is what hides the editing items.
	 */
	private UndoManager undoManager;

	/**
	 * Creates and binds a {@link TextPopupHandler} to the {@link JTextComponent}.
	 * 
	 * @param target text component to bind.
	 * @return reference to the {@link UndoManager} being used, if the text component 
	 * is editable. Otherwise, it returns null.  
	 */
	static public UndoManager install(JTextComponent target) {
		UndoManager undoManager = null;
		
		if (target.isEditable()) {
			undoManager = new UndoManager(); 
			// The listener is on the document current at install, so a document swapped in later
			// is not tracked.
			target.getDocument().addUndoableEditListener(undoManager);
			
			target.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
			// Keyboard actions check canUndo and canRedo first because UndoManager throws when
			// there is nothing to undo or redo.
			target.getActionMap().put("undo", new UndoManagerAction("undo", undoManager) {
				public void actionPerformed(ActionEvent e) { 
					if (this.undoManager.canUndo())
						this.undoManager.undo();
				}
			});
	
			target.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
			target.getActionMap().put("redo", new UndoManagerAction("redo", undoManager) {
				public void actionPerformed(ActionEvent e) { 
					if (this.undoManager.canRedo())
						this.undoManager.redo();
				}
			});
		
		}
		
		// Added for read-only targets too, which still get Copy and Select All.
		target.addMouseListener(new TextPopupHandler(target, undoManager));
		
		return undoManager;
	}
	
	private TextPopupHandler(JTextComponent target, UndoManager undoManager) {
		this.target = target;
		this.undoManager = undoManager;
	}
	
	@Override
	public void mousePressed(MouseEvent e) { 
		// Focus moves to the target on any press, so its key bindings apply after clicking.
		if (e.getComponent().isEnabled())
			target.requestFocus();
		// Both press and release are checked because platforms differ on which event is the popup
		// trigger.
		maybeShowPopup(e); 
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}
	
	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && e.getComponent().isEnabled()) {
			JPopupMenu popup = new JPopupMenu();

			if (undoManager != null) {
				AbstractAction undo = new AbstractAction("Undo") {
					public void actionPerformed(ActionEvent e) {
						// No canUndo check here; the item is disabled when undo is impossible.
						undoManager.undo();
					}
				};
				undo.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
				undo.setEnabled(undoManager.canUndo());
				popup.add(undo);

				AbstractAction redo = new AbstractAction("Redo") {
					public void actionPerformed(ActionEvent e) {
						undoManager.redo();
					} 
				};
				redo.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
				redo.setEnabled(undoManager.canRedo());
				popup.add(redo);

				popup.addSeparator();

				AbstractAction cut = new AbstractAction("Cut") {
					public void actionPerformed(ActionEvent e) {
						target.cut();
					}
				};
				cut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
				// Cut and Copy need a non-empty selection, meaning start differs from end.
				cut.setEnabled(target.getSelectionStart() != target.getSelectionEnd());
				popup.add(cut);
			}

			AbstractAction copy = new AbstractAction("Copy") {
				public void actionPerformed(ActionEvent e) {
					target.copy();
				}
			};
			copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
			copy.setEnabled(target.getSelectionStart() != target.getSelectionEnd());
			popup.add(copy);

			if (undoManager != null) {
				AbstractAction paste = new AbstractAction("Paste") {
					public void actionPerformed(ActionEvent e) {
						target.paste();
					}
				};
				paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
				// Paste is enabled only if the clipboard currently offers plain text.
				paste.setEnabled(canPastePlainText());
				popup.add(paste);
			}

			popup.addSeparator();

			AbstractAction selectAll = new AbstractAction("Select All") {
				public void actionPerformed(ActionEvent e) {
					target.selectAll();
					target.requestFocus();

				}
			};
			selectAll.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
			// Select All has no enabled check, so it works even on empty text.
			popup.add(selectAll);

			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	@SuppressWarnings("serial")
	private static abstract class UndoManagerAction extends AbstractAction {
		protected UndoManager undoManager;
		
		public UndoManagerAction(String name, UndoManager undoManager) { 
			super(name); 
			this.undoManager = undoManager;
		}
	}
	
	/**
	 * Checks whether the system clipboard holds plain text
	 * that can be pasted.
	 * 
	 * @return true if clipboard contains plain Unicode text; false otherwise.
	 */
	public static boolean canPastePlainText() {
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

	    try {
	        Transferable t = clipboard.getContents(null);
	 
	        if (t == null)
	        	return false;
	        
	        // Either the plain-Unicode flavor or the String flavor counts as pasteable text.
	        return (t.isDataFlavorSupported(DataFlavor.getTextPlainUnicodeFlavor()) 
	        		|| t.isDataFlavorSupported(DataFlavor.stringFlavor));
	        
	    } catch (Exception e) { }
	 
	    // Any exception from reading the clipboard, such as it being unavailable, is treated as
	    // nothing to paste.
	    return false;
	}
}
