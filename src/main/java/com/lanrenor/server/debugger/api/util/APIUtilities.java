/*
 * Converts model objects to and from XML strings with JAXB, choosing the format from a
 * content-type string, and reads private fields or calls private methods through reflection.
 * marshall and unmarshall are the public entry points and hand off to the private converters; a
 * null or non-XML content type gives null rather than an exception. The reflection helpers walk
 * from the object's runtime class up through its superclasses to find the member, then make it
 * accessible inside a privileged block before reading or invoking it. No state is kept between
 * calls, and a new JAXBContext is built on every conversion.
 */
package com.lanrenor.server.debugger.api.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class APIUtilities
{
    /**
     * Only an exact match, ignoring case, selects XML: "Application/XML" is marshalled, while
     * "application/xml; charset=UTF-8" returns null.
     */
    public static <T> String marshall(T modelObject, Class<T> clazz, String contentType) throws IOException, JAXBException
    {
        if (contentType == null)
        {
            return null;
        }

        if ("application/xml".equalsIgnoreCase(contentType))
        {
            return convertObjectToXML(modelObject, clazz);
        }

        return null;
    }

    /**
     * Unlike marshall, this is a case-sensitive substring test, so "application/xml;
     * charset=UTF-8" is accepted while "APPLICATION/XML" returns null.
     */
    public static <T> T unmarshall(String requestObject, Class<T> clazz, String contentType) throws JAXBException
    {
        if (contentType == null)
        {
            return null;
        }

        if (contentType.contains("application/xml"))
        {
            return toXmlObject(requestObject, clazz);
        }

        return null;
    }

    private static <T> String convertObjectToXML(Object object, Class<T> clazz) throws JAXBException
    {
        StringWriter sw = new StringWriter();

        try
        {
            // The context is built from clazz on each call and nothing is cached, so the object
            // must be bindable through that class.
            JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

            // format the XML output
            jaxbMarshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);

            // convert the object to XML
            jaxbMarshaller.marshal(object, sw);

        } catch (JAXBException e)
        {
            throw e;
        }

        return sw.toString();
    }

    /**
     * The final cast is unchecked: if the XML root maps to a class other than T, the
     * ClassCastException appears at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private static <T> T toXmlObject(String requestObject, Class<T> clazz) throws JAXBException
    {
        // create input stream
        InputStream is = new ByteArrayInputStream(requestObject.getBytes());
        // create JAXB context and unmarshal
        JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

        // parse through a reader that does not resolve external entities
        Source source;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The configured SAX reader is given to JAXB as the source, so the features set above
            // govern this parse instead of JAXB's default parser.
            source = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(is));
        } catch (ParserConfigurationException | SAXException e)
        {
            // Parser setup failures are wrapped so that callers handle a single JAXBException
            // type, as the throws clause declares.
            throw new JAXBException(e);
        }

        return (T) unmarshaller.unmarshal(source);
    }

    /**
     * Looks up the field on the runtime class first, then on each superclass in turn; the first
     * match wins, so a subclass field hides a superclass field of the same name. It returns null
     * both when no such field exists and when the field holds null, so callers cannot tell the two
     * apart.
     */
    public static Object forceGetMemberVar(Object obj, String fieldName) throws Exception
    {
        Field field = null;
        Class<? extends Object> tempClass = obj.getClass();
        while ((field == null) && (tempClass != null))
        {
            try
            {
                field = tempClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException nsfe)
            {
                field = null;
            }
            // The class advances even after a hit; the loop condition then stops because field is
            // set.
            tempClass = tempClass.getSuperclass();
        }

        if (field == null) { return null; }
        // set Field accessibility to true locally to get
        // private object
        doPrvillegedAccess(field);
        Object theObj = field.get(obj);
        return theObj;
    }

    /**
     * paramClasses must match the declared parameter types exactly, because getDeclaredMethod does
     * no boxing or widening: a method taking int needs int.class, not Integer.class. The result is
     * null when no method is found, when the method returns void or null, or when the invocation
     * fails.
     */
    public static Object forceExecuteMethod(Object obj, String methodName,
            Class<? extends Object>[] paramClasses, Object[] paramValues) throws Exception
    {

        Method method = null;
        Class<? extends Object> tempClass = obj.getClass();
        while ((method == null) && (tempClass != null))
        {
            try
            {
                method = tempClass.getDeclaredMethod(methodName, paramClasses);
            } catch (NoSuchMethodException nsme)
            {
                method = null;
            }
            tempClass = tempClass.getSuperclass();
        }

        Object returnVal = null;

        if (method != null)
        {
            returnVal = doPrvillegedInvoke(method, obj, paramValues);

        }

        return returnVal;
    }

    /**
     * The three caught exceptions are printed and swallowed, including any exception thrown by the
     * invoked method itself, which arrives wrapped in InvocationTargetException, so a failed call
     * returns null just as a missing method does.
     */
    private static Object doPrvillegedInvoke(final Method method,
            final Object targetObject, final Object[] paramValues)
    {
        return AccessController.doPrivileged(
                new PrivilegedAction<Object>()
                {
                    @Override
                    public Object run()
                    {
                        // The method runs inside doPrivileged, so when a security manager is
                        // present, the accessibility change is checked against this class's own
                        // permissions.
                        method.setAccessible(true);
                        Object returnObject = null;
                        try
                        {
                            returnObject = method.invoke(targetObject, paramValues);
                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
                        {
                            e.printStackTrace();
                        }

                        return returnObject;
                    }
                }
            );
    }

    /**
     * It exists only to make the field accessible under doPrivileged; it always returns null.
     */
    private static Object doPrvillegedAccess(final Field field)
    {
        return AccessController.doPrivileged(new PrivilegedAction<Object>()
        {

            @Override
            public Object run()
            {
                field.setAccessible(true);
                return null;
            }
        });
    }
}
