/*
 * Hands out TCP end points from one list in a cycling order, with a single iterator as the current
 * position, so each call continues from where the last one stopped.
 */
package com.cisco.cvp.ivr;

import java.util.Iterator;
import java.util.List;

public class RoundRobinRoutingStrategy {
	private Iterator<TcpEndPoint> it;
	private List<TcpEndPoint> list;

	public RoundRobinRoutingStrategy(List<TcpEndPoint> list) {
		this.list = list;
		it = list.iterator();
	}

	public int size() {
		return list.size();
	}

	public TcpEndPoint next() {
		// A used-up iterator restarts at the head, so with end points A and B the calls give A, B,
		// A. An empty list still throws at it.next().
		if (!it.hasNext()) {
			it = list.iterator();
		}
		TcpEndPoint endPoint = it.next();

		return endPoint;

	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public TcpEndPoint next(boolean noRoundRobin) {

		TcpEndPoint endPoint = null;
		if (noRoundRobin) {
			if (it.hasNext()) {
				endPoint = it.next();
			}
		} else {
			endPoint = next();
		}
		return endPoint;

	}

	public TcpEndPoint next(boolean noRoundRobin, boolean checkActive) {
		TcpEndPoint endPoint = null;
		if (noRoundRobin) {

			// Without wrapping, inactive end points are skipped by recursing on the same iterator.
			// If nothing active is left before the end, null is returned.
			if (it.hasNext()) {
				endPoint = it.next();
				if (endPoint.getIsActive()) {
					return endPoint;
				} else {
					return next(noRoundRobin, checkActive);
				}
			}
		} else {
			endPoint = next();
		}
		return endPoint;

	}

}
