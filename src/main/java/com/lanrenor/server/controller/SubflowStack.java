package com.lanrenor.server.controller;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The stack of subflow frames of a call: the top is the frame of the subflow
 * that runs now.
 *
 * @param <T> The type of the frames.
 */
public class SubflowStack<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Index 0 is the bottom and the last index is the top.
	 */
	private final ArrayList<T> frames = new ArrayList<T>();

	public synchronized void push(T frame) {
		frames.add(frame);
	}

	/**
	 * @return The top frame, which is removed, or null when the stack is empty.
	 */
	public synchronized T pop() {
		return frames.isEmpty() ? null : frames.remove(frames.size() - 1);
	}

	/**
	 * @return The top frame, or null when the stack is empty.
	 */
	public synchronized T getCurrentStackFrame() {
		return frames.isEmpty() ? null : frames.get(frames.size() - 1);
	}

	/**
	 * @return The frame that becomes the current one when the top frame is
	 *         popped, or null when there is none.
	 */
	public synchronized T getNextStackFrame() {
		// The frame just below the top: with A, B, C pushed in that order, C is current and B is
		// next.
		return frames.size() < 2 ? null : frames.get(frames.size() - 2);
	}
}
