// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the bounded message queue between the framework's producers and its queue workers.
package com.cisco.cvp.callserver.queue;

import com.cisco.cvp.callserver.subsystem.ISubsystem;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A named, bounded FIFO of messages. A full queue either refuses a new message or makes its producer
 * wait, as chosen when the queue is made.
 */
public class LinkedMessageQueue {

	private final String name;
	private final boolean blockWhenFull;
	private final LinkedBlockingQueue<Object> messages;

	/**
	 * @param name the queue name
	 * @param capacity the largest number of waiting messages
	 * @param blockWhenFull true to make enqueue wait for room, false to refuse the message
	 * @param subsystem the owning subsystem, or null
	 */
	public LinkedMessageQueue(String name, int capacity, boolean blockWhenFull, ISubsystem subsystem) {
		this.name = name;
		this.blockWhenFull = blockWhenFull;
		this.messages = new LinkedBlockingQueue<Object>(capacity);
	}

	/**
	 * @param message the message to add
	 * @return false when the queue is full and does not block (or the wait was interrupted)
	 */
	public boolean enqueue(Object message) {
		if (!blockWhenFull) {
			return messages.offer(message);
		}
		try {
			messages.put(message);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * @return the oldest message, or null when none came within the wait
	 */
	public Object dequeue(long timeout, TimeUnit unit) throws InterruptedException {
		return messages.poll(timeout, unit);
	}

	public int numberOfMessages() {
		return messages.size();
	}

	public BlockingQueue<Object> getMessageQueue() {
		return messages;
	}

	@Override
	public String toString() {
		return "LinkedMessageQueue[" + name + ", " + messages.size() + " messages]";
	}
}
