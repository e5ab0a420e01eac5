package com.evtatix.client.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Proxy selector that wraps a parent selector. Just use the
 * {@link UniSAProxySelector} once - it will keep track of all previously failed
 * proxy addresses (can also reset).
 *
 */
public class UniSAProxySelector  extends ProxySelector {
	/** Parent selector */
	ProxySelector parent;
	
	/** Stores failed addresses */
	ArrayList<SocketAddress> failed = new ArrayList<SocketAddress>();
	
	/**
	 * Constructs a {@link UniSAProxySelector} wrapping the specified ProxySelector
	 * (as returned from ProxySelector.getDefault();).
	 *
	 * @param parent parent selector, or null for none.
	 */
	public UniSAProxySelector(ProxySelector parent) {
		this.parent = parent;
	}

	/**
	 * Returns the parent's proxies for the address, without those that
	 * failed before, followed by a direct connection.
	 * 
	 * @param uri address to select
	 * @return list of proxies to try
	 */
	@Override
	public List<Proxy> select(URI uri) {
		List<Proxy> list = (parent == null) ? new ArrayList<Proxy>() : new ArrayList<Proxy>(parent.select(uri));
		
		for (int i = list.size() - 1; i >= 0; i--) {
			if (failed.contains(list.get(i).address()))
				list.remove(i);
		}
		
		if (!list.contains(Proxy.NO_PROXY))
			list.add(Proxy.NO_PROXY);
		
		return list;
	}
	
	/**
	 * Records failed attempts and passes them on to the parent.
	 */
	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		if (!failed.contains(sa))
			failed.add(sa);
		
		if (parent != null)
			parent.connectFailed(uri, sa, ioe);
	}

	/** Resets what we know about past hosts that failed. */
	public void reset() {
		this.failed = new ArrayList<SocketAddress>();
	}
}
