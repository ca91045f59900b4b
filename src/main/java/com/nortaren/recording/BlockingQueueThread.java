/*
 * Base for worker threads that take Bundle requests from an unbounded queue, created by both
 * constructors, and may post Messages to a Handler. Subclasses reach the queue and the cancelled
 * flag through package-level accessors. The flag is volatile, so a cancel set on one thread is
 * seen by a loop running on another. The observer is stored by start(Handler) just before the
 * thread starts.
 */
package com.nortaren.recording;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BlockingQueueThread extends Thread {
	private BlockingQueue<Bundle> queue = null;
	private Handler observer = null;
	private volatile boolean cancelled = false;

	protected BlockingQueueThread() {
		init();
	}

	BlockingQueueThread(String threadName) {
		super(threadName);
		init();
	}

	private void init() {
		queue = new LinkedBlockingQueue<Bundle>();
	}

	public void start(Handler observer) {
		this.observer  = observer;
		super.start();
	}

	/**
	 * Posts nothing when no observer was given; a null Bundle sends a bare Message with only the
	 * id.
	 */
	protected void sendMessage(int id, Bundle msg) {
		if (observer != null) {
			Message message = Message.obtain(observer, id);
			if (msg != null) {
				message.setData(msg);
			}
			observer.sendMessage(message);
		}
	}

	BlockingQueue<Bundle> getQueue() {
		return queue;
	}

	/**
	 * False once cancelled, even while the thread is still finishing its loop.
	 */
	public boolean isRunning() {
		return !isCancelled() && isAlive();
	}

	boolean isCancelled() {
		return cancelled;
	}

	void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}


	/**
	 * This class encapsulates an object so it can be included in a Bundle and sent inside a Message object.
	 * 
	 */
	protected static class BundleObject<S> implements Serializable {
		private static final long serialVersionUID = -5386512758430150886L;

		protected S obj;

		protected BundleObject(S obj) {
			this.obj = obj;
		}
	}	
}
