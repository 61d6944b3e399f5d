// Stand-in for Cisco's message bus library (com.cisco.msg), which cannot be had here:
// a topic of the in-process bus.
package com.cisco.msg;

import javax.jms.Destination;

/**
 * A topic of the in-process bus: a subject of dot-separated elements. As a subscription's topic, "*"
 * stands for any one element, and a subject that ends with '.' stands for every subject that begins with
 * what comes before that last '.' ("." stands for all subjects, "CVP.IVR.." for all under "CVP.IVR.").
 */
final class Topic implements Destination {

	private final String subject;

	Topic(String subject) {
		if (subject == null || subject.isEmpty()) {
			throw new java.lang.IllegalArgumentException("A topic needs a subject");
		}
		this.subject = subject;
	}

	/**
	 * @param published the topic a message was published to
	 * @return whether a subscription to this topic receives it
	 */
	boolean matches(Topic published) {
		if (subject.endsWith(".")) {
			return published.subject.startsWith(subject.substring(0, subject.length() - 1));
		}
		String[] mine = subject.split("\\.", -1);
		String[] theirs = published.subject.split("\\.", -1);
		if (mine.length != theirs.length) {
			return false;
		}
		for (int i = 0; i < mine.length; i++) {
			if (!"*".equals(mine[i]) && !mine[i].equals(theirs[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return subject;
	}
}
