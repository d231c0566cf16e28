// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any registry
// here). There is no positioning device: a run hands a fix to LocationClient.deliver, and every
// started client passes it to its registered listeners, as the SDK does with a new fix.
package com.baidu.location;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocationClient {

	private static final List<WeakReference<LocationClient>> STARTED = new ArrayList<>();

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			synchronized (STARTED) {
				STARTED.add(new WeakReference<>(this));
			}
		}
	}

	/** A stopped client gets no more fixes until it is started again. */
	public void stop() {
		if (started) {
			started = false;
			synchronized (STARTED) {
				for (Iterator<WeakReference<LocationClient>> it = STARTED.iterator(); it.hasNext(); ) {
					LocationClient c = it.next().get();
					if (c == null || c == this) {
						it.remove();
					}
				}
			}
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Hands one fix to the listeners of every started client, on the calling thread. */
	public static void deliver(BDLocation location) {
		List<LocationClient> clients = new ArrayList<>();
		synchronized (STARTED) {
			for (Iterator<WeakReference<LocationClient>> it = STARTED.iterator(); it.hasNext(); ) {
				LocationClient c = it.next().get();
				if (c == null) {
					it.remove();
				} else {
					clients.add(c);
				}
			}
		}
		for (LocationClient c : clients) {
			for (BDLocationListener l : new ArrayList<>(c.listeners)) {
				l.onReceiveLocation(location);
			}
		}
	}
}
