/*
 * Fans out service events to remote client callbacks held in an Android RemoteCallbackList.
 * Clients come in through registerCallback and wait in a pending list until broadcastServiceReady
 * moves them into the live list, which happens once. Each broadcast method builds one payload,
 * walks the live list between beginBroadcast and finishBroadcast, and calls one callback method
 * per client. m_callbacks_count tracks successful registers minus successful unregisters.
 */
package sg.vallavio.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import sg.vallavio.adwizz.AdswizzInfo;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.MiscUtils;

/**
 * Holds the client callbacks. Callbacks registered before broadcastServiceReady are only queued, so
 * they get no broadcasts until then. Every method is synchronized so that one
 * beginBroadcast/finishBroadcast pair never overlaps another on the same list.
 */
public class ServiceCallbacksManager {

	/**
	 * Read without the lock, and it counts only callbacks accepted by the live list, so callbacks
	 * still waiting for service ready are not included.
	 */
	public int getServiceCallbacksCount() {
		return m_callbacks_count;
	}
	
	/**
	 * Runs its body only once, because later calls see bServiceReady already set. Pending
	 * callbacks are registered in arrival order, and one the list rejects, such as a second copy
	 * of the same callback, is not counted.
	 */
	public synchronized void broadcastServiceReady() {
		if (!bServiceReady) {
			bServiceReady = true;
			for (IRadioactiveServiceCallback callback : callbacksAwaitingServiceReady) {
				if (m_callbacks.register(callback)) {
					Log.i("RadioactiveService","Register callback =>" + callback);
					m_callbacks_count++;
				}
			}
			// Clearing drops the pending references so they are not held after the switch and are
			// never registered twice.
			callbacksAwaitingServiceReady.clear();
		}
	}
	
	/**
	 * Null is ignored. Before ready the same callback can be queued more than once; the copies
	 * collapse later because RemoteCallbackList.register returns false for a callback already
	 * registered.
	 */
	public synchronized void registerCallback(IRadioactiveServiceCallback cb) {
		if (cb != null) {
			if (!bServiceReady) {
				callbacksAwaitingServiceReady.add(cb);
			} else {
				if (m_callbacks.register(cb)) {
					Log.i("RadioactiveService","Register callback =>" + cb);
					m_callbacks_count++;
				}
			}
		}
	}
	
	/**
	 * Only the live list is checked. The count drops only when RemoteCallbackList reports the
	 * callback was present, so repeated unregisters cannot push it below the registered number.
	 */
	public synchronized void unregisterCallback(IRadioactiveServiceCallback cb) {
		if (cb != null) {
			if (m_callbacks.unregister(cb)) {
				Log.i("RadioactiveService","Unregister callback => "+cb);
				m_callbacks_count--;
			}
		}
	}
	
	/**
	 * A RemoteException from one client is printed and the loop moves on, so one failing client
	 * does not stop delivery to the rest.
	 */
	public synchronized void broadcastVersionUpdated(final boolean versionUpdated, final boolean versionObsolete) {
        // Broadcast to all the clients the new value.
        final int N = m_callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                m_callbacks.getBroadcastItem(i).onVersionUpdated(versionUpdated,versionObsolete);
            } catch (final RemoteException e) {
            	e.printStackTrace();
            }
        }
        // Every beginBroadcast needs this matching call; without it the next beginBroadcast on
        // this list throws IllegalStateException.
        m_callbacks.finishBroadcast();
	}

	/**
	 * Works like the other broadcasts, but any exception from a client's callback other than
	 * RemoteException marks that client for removal after the loop.
	 */
	public synchronized void broadcastFileDownloadOperationCompleted(final String fileUrl, final boolean completedWithError) {
        // Broadcast to all the clients the new value.
        final int N = m_callbacks.beginBroadcast();
        ArrayList<IRadioactiveServiceCallback> deadCB = new ArrayList<IRadioactiveServiceCallback>();
        for (int i=0; i<N; i++) {
        	IRadioactiveServiceCallback cb = m_callbacks.getBroadcastItem(i);
            try {
                cb.onFileDownloadOperationCompleted(fileUrl,completedWithError);
            } catch (final RemoteException e) {
            	e.printStackTrace();
            } catch (Exception e) {
            	deadCB.add(cb);
            }
        }
        // The marked clients are unregistered only after the broadcast is closed.
        // unregisterCallback re-enters this object's monitor, which Java allows, and keeps
        // m_callbacks_count in step.
        m_callbacks.finishBroadcast();
        
        // Remove Dead Callbacks
        if (!deadCB.isEmpty()) {
        	for (IRadioactiveServiceCallback cb : deadCB) {
        		unregisterCallback(cb);
        	}
        }
	}

	/**
	 * The status is serialized once with MiscUtils.objectToBytes, and the same byte array goes to
	 * every client.
	 */
	public synchronized void broadcastStartPlayback(final MusicPlayerStatus playerStatus) {
		// Convert Player Status to raw bytes
		final byte[] serializedPlayerStatus = MiscUtils.objectToBytes(playerStatus);
		// Broadcast to all the clients the new value.
		final int N = m_callbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStartPlayback(serializedPlayerStatus);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	public synchronized void broadcastStopPlayback(final MusicPlayerStatus playerStatus) {
		// Convert Player Status to raw bytes
		final byte[] serializedPlayerStatus = MiscUtils
				.objectToBytes(playerStatus);

		// Broadcast to all the clients the new value.
		final int N = m_callbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStopPlayback(
						serializedPlayerStatus);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	/**
	 * percentFilled is passed through unchanged; no range check is done here.
	 */
	public synchronized void broadcastMusicBufferStatusUpdated(
			int percentFilled) {

		// Broadcast to all the clients the new value.
		final int N = m_callbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onMusicBufferStatusUpdated(percentFilled);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	/**
	 * The station is serialized before the broadcast opens, then the same bytes go to each client.
	 */
	public synchronized void broadcastStationChanged(final Station newStation) {

		// Broadcast to all the clients the new value.

		// Convert station object to raw bytes
		byte[] musicStation_bytes = MiscUtils.objectToBytes(newStation);

		final int N = m_callbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStationChanged(
						musicStation_bytes);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	/**
	 * Here serialization comes after beginBroadcast, but the one byte array is still shared by all
	 * clients.
	 */
	public synchronized void broadcastSongUpdate(final Song song) {
		final int N = m_callbacks.beginBroadcast();

		// Convert metadata object to raw bytes
		byte[] metadata_bytes = MiscUtils.objectToBytes(song);

		for (int i = 0; i < N; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onSongUpdated(
						metadata_bytes);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	public synchronized void broadcastAdswizzAvailable(final AdswizzInfo adswizzInfo) {
		final int N = m_callbacks.beginBroadcast();
		
		// Unlike the other broadcasts, the payload is the AdswizzInfo's toString() text rather
		// than serialized bytes.
		final String serializedAdswizzInfo = adswizzInfo.toString();

		for (int i = 0; i < N; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onAdswizzAvailable(serializedAdswizzInfo);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////  
	// Private Stuff  
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////    
    protected final RemoteCallbackList<IRadioactiveServiceCallback> m_callbacks = new RemoteCallbackList<IRadioactiveServiceCallback>();
    /**
     * Callbacks that arrived before broadcastServiceReady; only read or changed under the lock.
     */
    private ArrayList<IRadioactiveServiceCallback> callbacksAwaitingServiceReady = new ArrayList<IRadioactiveServiceCallback>();
    private int m_callbacks_count = 0;
    /**
     * Set once by broadcastServiceReady and never reset, so afterwards registerCallback goes
     * straight to the live list.
     */
    private boolean bServiceReady = false;	

}
