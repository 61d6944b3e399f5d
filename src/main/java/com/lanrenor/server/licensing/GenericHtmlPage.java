package com.lanrenor.server.licensing;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;

/**
 * An HTML page of the server made with a Velocity template: the page puts
 * its values into the context and names its template.
 */
public abstract class GenericHtmlPage {

	/**
	 * A page keeps no state of its own. Everything process and next need arrives in the request,
	 * the response and the context passed to them.
	 */
	protected GenericHtmlPage() {
	}

	/**
	 * Fills the context for this page.
	 *
	 * @return The template that shows the page, or null if it cannot be had.
	 */
	public abstract Template process(HttpServletRequest request, HttpServletResponse response, Context context);

	/**
	 * @return The template of the page that follows this one.
	 */
	public abstract Template next(HttpServletRequest request, HttpServletResponse response, Context context);
}
