/*
 * A panel shows users in a scrolled list, kept sorted by display name through a primary-strength
 * collator, so case and accent differences do not change the order. The public add, remove and
 * clear methods hand off to a private ListModel. That model keeps users in an ArrayList, sorts the
 * list again after each add, and tells its listeners which index changed. Users are removed by ID
 * rather than by object. The panel starts disabled, and setEnabled switches the list background
 * between the enabled and disabled text-field colours.
 */
package com.evtatix.client.main;

import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

@SuppressWarnings("serial")
public class UserList extends JPanel {
	private static final ImageIcon buddy = ImageLoader.loadIcon("buddy.gif");

	private UserListModel userListModel = new UserListModel();
	private Collator collator = Collator.getInstance();
	/**
	 * The comparator reads the collator field on each compare, so the PRIMARY strength set in the
	 * constructor applies to every sort.
	 */
	private Comparator<EvtaTixUser> comparator = new Comparator<EvtaTixUser>() {
		@Override
		public int compare(EvtaTixUser o1, EvtaTixUser o2) {
			return collator.compare(o1.getDisplayName(), o2.getDisplayName());
		}
	};

	private JList list = new JList();
	private JScrollPane scroll = new JScrollPane(list);

	public UserList() {
		setLayout(new BorderLayout());
		add(scroll);
		list.setModel(userListModel);
		list.setCellRenderer(new UserListCellRenderer());
		setEnabled(false);

		collator.setStrength(Collator.PRIMARY);
	}

	public void addUser(EvtaTixUser user) {
		if (user == null) {
			throw new NullPointerException("EvtaTixUser was null.");
		}
		userListModel.addUser(user);
	}

	public void removeUser(EvtaTixUser user) {
		if (user == null) {
			throw new NullPointerException("EvtaTixUser was null.");
		}
		// Matching is done on getID() alone. An ID that is not in the list leaves the model and
		// its listeners untouched.
		userListModel.removeUser(user.getID());
	}

	public void clear() {
		userListModel.clear();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		list.setEnabled(enabled);

		String s = enabled ? "TextField.background"
				: "TextField.disabledBackground";
		list.setBackground(UIManager.getColor(s));
	}

	private class UserListModel implements ListModel {
		private ArrayList<EvtaTixUser> users = new ArrayList<EvtaTixUser>();
		private ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();

		public UserListModel() {
		}

		public void clear() {
			// The size is taken before clearing so the removal event covers 0 to size-1. An empty
			// list fires no event.
			int size = getSize();
			users.clear();
			if (size > 0) {
				ListDataEvent e = new ListDataEvent(this,
						ListDataEvent.INTERVAL_REMOVED, 0, size - 1);
				for (ListDataListener l : listeners) {
					l.intervalRemoved(e);
				}
			}
		}

		public void addUser(EvtaTixUser chatUser) {
			if (chatUser == null) {
				throw new NullPointerException("EvtaTixUser cannot be null.");
			}
			// Duplicates are not rejected. Collections.sort is stable, and indexOf reports the
			// first element equal to chatUser after sorting. For example, adding bob to [alice,
			// carol] gives [alice, bob, carol] and fires INTERVAL_ADDED for 1 to 1.
			users.add(chatUser);
			Collections.sort(users, comparator);
			int idx = users.indexOf(chatUser);

			ListDataEvent e = new ListDataEvent(this,
					ListDataEvent.INTERVAL_ADDED, idx, idx);
			for (ListDataListener l : listeners) {
				l.intervalAdded(e);
			}
		}

		public void removeUser(int userID) {
			// idx follows the iterator's position, so the event names the index the user had
			// before removal. Only the first user with a matching ID is removed.
			int idx = 0;
			for (Iterator<EvtaTixUser> i = users.iterator(); i.hasNext();) {
				if (i.next().getID() == userID) {
					i.remove();

					ListDataEvent e = new ListDataEvent(this,
							ListDataEvent.INTERVAL_REMOVED, idx, idx);
					for (ListDataListener l : listeners) {
						l.intervalRemoved(e);
					}

					return;
				}
				idx++;
			}
		}

		@Override
		public int getSize() {
			return users.size();
		}

		@Override
		public EvtaTixUser getElementAt(int index) {
			return users.get(index);
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			// Null listeners are dropped so the notification loops never call through a null.
			if (l != null) {
				listeners.add(l);
			}
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}
	}

	private class UserListCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The super call sets the selection and focus colours, then the text and icon are
			// replaced. Every value is cast to EvtaTixUser, because the model only holds those.
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);

			EvtaTixUser user = (EvtaTixUser) value;
			setText(user.getDisplayName());
			setIcon(buddy);
			return this;
		}
	}
}
