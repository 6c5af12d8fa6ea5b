package com.ixbemex.bee2bee;

import com.ixbemex.utilities.BBProgressDialog;

import java.util.Vector;

/**
 * Worker thread that hands queued requests to the listener one at a time, oldest first. It starts
 * in the constructor, so the listener must be set before the first addRequest.
 */
public class BBRequestLoader extends Thread {

	private Vector queue  = new Vector();
	private BBRequestLoaderExecuteListener mListener;
	private BBProgressDialog dialog;
	private String caption;

	public BBRequestLoader(String caption) {
		this.caption = caption;
		dialog = new BBProgressDialog(BBSystem.getInstance().getCurrentActivity(), caption, false);
		start();
	}
	
	public void removeFirst() {
		// Checked and removed under the queue's lock, so a removeAll in between is no error.
		synchronized (queue) {
			if (!queue.isEmpty())
				queue.removeElementAt(0);
		}
		synchronized(this) {
			this.notify();
		}
	}
	
	public void removeAll() {
		queue.removeAllElements();
		synchronized(this) {
			this.notify();
		}
	}
	
	public void addRequest(BBRequest request) {
		if (request != null) {
			queue.addElement(request);
			synchronized(this) {
				this.notify();
			}
		}
	}
	
	public void run() {

        BBRequest request;
		while (true) {
			// no item in queue
			if (queue.isEmpty()) {
				synchronized (this) {
					try {
						// The progress dialog is hidden each time the queue drains.
						dialog.hide();
						// Checked again under the lock, so a request added after the first check
						// is not waited past.
						if (queue.isEmpty())
							this.wait();
					}
					catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
            }
			else {
				// Read under the queue's lock: a removeAll or removeFirst since the check leaves
				// nothing to run.
				synchronized (queue) {
					request = queue.isEmpty() ? null : (BBRequest) queue.elementAt(0);
				}
				if (request == null)
					continue;
				if (request.getUIType() == BBRequest.BLOCKING) {
					// A new dialog is built when the current activity has changed since the old
					// one was created.
					if (dialog.contextChanged())
						dialog = new BBProgressDialog(BBSystem.getInstance().getCurrentActivity(), caption, false);
					dialog.show();
				}
				// The request leaves the queue before it runs, so a removeFirst during execution
				// drops the next request.
				removeFirst();
				mListener.executeRequest(request);
			}
		}
	}
	
	public void setOnExecuteListener(BBRequestLoaderExecuteListener listener) {
		 mListener=listener;
	}
}
