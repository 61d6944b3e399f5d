package com.lanrenor.core.xml;

import com.lanrenor.core.data.ConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XMLManager is a helper class used to make HTTP requests.
 */
public class XMLManager {

    // Predefined timeouts
    public static final int CONNECTION_TIMEOUT = 3000;
    /**
     * The data timeout is in milliseconds and bounds each socket read, not the whole response.
     */
    public static final int DATA_RETRIEVAL_TIMEOUT = 5000;
    
    /**
     * Method used to retrieve an XML document from the web.
     * @param dataURL the url where the data can be retrieved
     * @param hash key/value pairs of data sent in the request.
     * @return the document
     * @throws InterruptedIOException, MalformedURLException, SocketException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException
     */
    public static Document getDocument(String dataURL, Hashtable hash) throws InterruptedIOException, MalformedURLException, SocketException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException {
        return getDocument(new URL(dataURL), hash, CONNECTION_TIMEOUT, DATA_RETRIEVAL_TIMEOUT);
    }

    /**
     * Method used to retrieve an XML document from the web.
     * @param dataURL the url where the data can be retrieved
     * @param hash key/value pairs of data sent in the request.
     * @param connectionTimeout how long to wait to establish a http connection
     * @param dataRetreivalTimeout how long to wait to get data once connection established
     * @return the document
     * @throws InterruptedIOException, MalformedURLException, SocketException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException
     */
    public static Document getDocument(String dataURL, Hashtable hash, int connectionTimeout, int dataRetreivalTimeout) throws InterruptedIOException, MalformedURLException, SocketException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException {
        return getDocument(new URL(dataURL), hash, connectionTimeout, dataRetreivalTimeout);
    }
    /**
     * Method used to retrieve an XML document from the web.
     * @param dataURL the url where the data can be retrieved
     * @param hash key/value pairs of data sent in the request.
     * @param connectionTimeout how long to wait to establish a http connection
     * @param dataRetreivalTimeout how long to wait to get data once connection established
     * @return the document
     * @throws InterruptedIOException, MalformedURLException, SocketException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException
     */
    public static Document getDocument(URL dataURL, Hashtable hash, int connectionTimeout, int dataRetreivalTimeout) throws InterruptedIOException, MalformedURLException, SocketException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException {

        // Extract data from the URL
        String remote_address = dataURL.getHost();
        String remote_path = dataURL.getFile();
        int remote_port = dataURL.getPort();
        // A URL without an explicit port is sent to port 80.
        if(remote_port == -1) {
            remote_port = 80;
        }

        Socket connection = ConnectionFactory.getSocket(remote_address, remote_port, connectionTimeout);
        try {
            // The read timeout is set before any read, so a silent server raises
            // SocketTimeoutException instead of blocking.
            connection.setSoTimeout(dataRetreivalTimeout);

            // Setup sending data
            PrintStream pout = new PrintStream(connection.getOutputStream());
            // A null or empty table sends a GET, otherwise a form-encoded POST. Under HTTP/1.0 the
            // server closes the connection after replying, which lets the read loops below end at
            // end of stream.
            String finalString = "";

            // Check for items in the hashtable.
            if(hash == null || hash.size() == 0) {
                // Send a get
                pout.print("GET " + remote_path + " HTTP/1.0\n\n");
            }
            else {
                // Pairs go out in Hashtable enumeration order. Only values are URL-encoded, with
                // the platform default encoding; keys are sent as given. Every value must be a
                // non-null String.
                Enumeration enumer = hash.keys();
                while(enumer.hasMoreElements()) {
                    Object key = enumer.nextElement();
                    String value = (String)hash.get(key);
                    String encodedValue = URLEncoder.encode(value);
                    finalString = finalString + (String)key + "=" + encodedValue + "&";
                }
                int length = finalString.length();
                // The declared length leaves out the trailing '&', so a server reading exactly
                // Content-Length bytes never sees it. For example, "a=1&" is sent with
                // Content-Length 3.
                length--;
                pout.print("POST " + remote_path +" HTTP/1.0\nContent-Length: " + length +
                            "\nContent-Type: application/x-www-form-urlencoded" + "\n\n" + finalString);
            }

            // Create inputStream
            InputStream theStream = connection.getInputStream();
            // The reader decodes with the platform default charset, not one the response declares.
            BufferedReader in = new BufferedReader(new InputStreamReader(theStream));
            String strIn;
            Document toReturn = null;

            // Make sure we get a "200 OK"
            String firstLine = in.readLine();
            // Any other status line, or an empty response, ends in the SocketException below.
            if(firstLine != null && firstLine.indexOf("200") != -1) {
                // Extract the XML document from the response.
                String test = "";
                boolean bodyStarted = false;
                // Headers are skipped until a line holding the XML declaration or, after the blank
                // line that ends the headers, the first line starting with "<". That line begins
                // the body.
                while(null != ((strIn = in.readLine())))	{
                    if(strIn.indexOf("<?xml") != -1) {
                        test = strIn +"\n";
                        break;
                    }
                    if(bodyStarted && strIn.trim().startsWith("<")) {
                        test = strIn +"\n";
                        break;
                    }
                    if(strIn.length() == 0) {
                        bodyStarted = true;
                    }
                }

                // Everything after the first body line is kept, each line newline-terminated. If
                // no body line was found, test stays empty and the parse below fails.
                while((null != (strIn = in.readLine()))) {
                    test += strIn + "\n";
                }

                // Make the document
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

                DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
                toReturn =  db.newDocument();

                StreamSource source = new StreamSource(new StringReader(test));
                DOMResult result = new DOMResult(toReturn);

                // Create the transformer
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // Keep the remote document from loading external DTDs or stylesheets
                transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                Transformer transformer = transformerFactory.newTransformer();
                // An identity transform copies the parsed text into the new DOM document.
                // Malformed XML throws TransformerException.
                transformer.transform(source,result);
            }
            else {
                // Not an HTTP 200 response
                throw new SocketException("HTTP Error occurred");
            }

            return toReturn;
        } finally {
            // The socket is closed on every path, including a non-200 response and parse errors.
            connection.close();
        }
    }
}
