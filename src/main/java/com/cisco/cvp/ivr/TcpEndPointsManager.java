/*
 * Holds the end point list, sets each end point's active flag, and hands end points out through
 * one shared round-robin strategy. Each engine from getNewRoutingEngine keeps its own position
 * over the same list.
 */
package com.cisco.cvp.ivr;

import java.util.List;

/**
 * Manager of TCPEndPoint and coordinating with RoutingStrategy
 */
public class TcpEndPointsManager {

	List<TcpEndPoint> endPoints;
	RoundRobinRoutingStrategy stategy;

	public TcpEndPointsManager(List<TcpEndPoint> endPoints) {

		this.endPoints = endPoints;
		stategy = new RoundRobinRoutingStrategy(endPoints);
	}

	public void setStatus(TcpEndPoint point, boolean isActive) {

		for (TcpEndPoint epoint : endPoints) {
			// The flag goes on every entry equal to the given point, even when that entry is a
			// different object.
			if (epoint.equals(point)) {
				epoint.setIsActive(isActive);
			}
		}

	}

	public void start() {
	}

	public void stop() {
	}

	public TcpEndPoint getEndPoint() {
		return stategy.next();

	}

	/**
	 * @return a new routing strategy over the end points
	 */
	public RoundRobinRoutingStrategy getNewRoutingEngine() {
		RoundRobinRoutingStrategy routingStategy = new RoundRobinRoutingStrategy(
				endPoints);
		return routingStategy;
	}

	

}
