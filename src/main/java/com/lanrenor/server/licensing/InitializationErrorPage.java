/*
 * Renders an initialization error page from one shared instance, in two ways: print writes a full
 * HTML document straight to the response, while process puts the message into a Velocity context
 * under ErrorMessage and returns the template for the caller to merge. Both pick the message the
 * same way, and next just repeats process.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.Controller;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public class InitializationErrorPage extends GenericHtmlPage {

    private static InitializationErrorPage instance = null;

    private InitializationErrorPage() {
        super();
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized InitializationErrorPage getInstance() {
        if (instance == null) {
            instance = new InitializationErrorPage();
        }
        return instance;
    }

    public void print(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        String errorMessage = null;
        // When the controller flag is set, its stored error text is shown; otherwise a fixed
        // generic notice pointing to the console and error logs is used.
        if (Controller.showLicensePage) {
            errorMessage = Controller.initErrorMsg;
        } else {
            errorMessage = "There was a problem initializing Cisco Unified CVP VXML Server. Please refer to the application server console or the error logs for a full description of the error.";
        }
        out.println("<html><head>" + "<title>Initialization Error</title>"+
                    "</head><body>" +
                    "<H1>Initialization Error</H1>" +
                    "<p>" + errorMessage + "</p>" +
                    "</body></html>");
        out.println("</body></html>");
        out.flush();
        // Closing the writer ends the response body, so nothing can be added after print returns.
        out.close();
    }

    /**
     * Time to output the page, this function really presents the page to the
     * user
     */
    public Template process(HttpServletRequest request,
            HttpServletResponse response, Context context) {
        Template template = null;
        
        String errorMessage = null;
        if (Controller.showLicensePage) {
            errorMessage = Controller.initErrorMsg;
        } else {
            errorMessage = "There was a problem initializing Cisco Unified CVP VXML Server. Please refer to the application server console or the error logs for a full description of the error.";
        }
        context.put("ErrorMessage", errorMessage);
        try {
            template = Velocity.getTemplate("InitializationErrorPage.vm");
        } catch (Exception e) {
            System.err.println("Exception caught: " + e.getMessage());
        }
        return template;
    }

    public Template next(HttpServletRequest request,
            HttpServletResponse response, Context context) {
        return process(request, response, context);
    }
}
