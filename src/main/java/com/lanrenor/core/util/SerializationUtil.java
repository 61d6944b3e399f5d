package com.lanrenor.core.util;

import com.lanrenor.core.serialization.codec.ISerializationCodec;
import com.lanrenor.core.serialization.codec.SerializationCodecFactory;
import com.lanrenor.core.serialization.codec.SerializationCodecFilter;
import com.lanrenor.core.serialization.codec.SerializationCodecType;
import com.lanrenor.core.serialization.codec.SerializationException;
import com.lanrenor.server.controller.RPCRequest;
import com.lanrenor.server.controller.RPCResponse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Moves a call's state between its HTTP session and the payload of the
 * requests and responses of an HTTP RPC service. Each value travels as the
 * Base64 text of its marshalled form; only the session attributes that the
 * codec filter allows are sent and taken back.
 */
public class SerializationUtil {

	private static final SerializationCodecFilter FILTER = new SerializationCodecFilter();

	private SerializationUtil() {
	}

	private static ISerializationCodec getCodec() {
		return SerializationCodecFactory.getEncoder(SerializationCodecType.OBJECT_MARSHALLING);
	}

	/**
	 * Adds the session attributes that the filter allows to the request's payload.
	 */
	public static RPCRequest getRPCReqeustFromHttpSession(HttpSession session, RPCRequest request)
			throws SerializationException {
		// Attributes the filter rejects are left out. The request is changed in place and
		// returned.
		Enumeration<String> names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (FILTER.match(name)) {
				putAdditionalDataReq(request, session.getAttribute(name), name);
			}
		}
		return request;
	}

	/**
	 * Adds one value to the request's payload under the key.
	 */
	public static RPCRequest putAdditionalDataReq(RPCRequest request, Object value, String key)
			throws SerializationException {
		// The payload is created only on first use, so values put earlier are kept.
		if (request.getPayLoad() == null) {
			request.setPayLoad(new HashMap<String, String>());
		}
		ByteBuf buffer = getCodec().encode(value);
		try {
			request.getPayLoad().put(key, Base64.getEncoder().encodeToString(ByteBufUtil.getBytes(buffer)));
		} finally {
			// Released in finally, so the encoded buffer is freed even when the Base64 step fails.
			buffer.release();
		}
		return request;
	}

	/**
	 * Puts the values of the response's payload that the filter allows back
	 * into the session.
	 */
	public static void setHTTPAttributesFromResponse(RPCResponse response, HttpSession session)
			throws SerializationException {
		Map<String, String> payLoad = response.getPayLoad();
		if (payLoad == null) {
			// With no payload the session is left unchanged.
			return;
		}
		for (String key : payLoad.keySet()) {
			if (FILTER.match(key)) {
				// A key with a null value sets a null attribute, which the servlet API treats as
				// removing it. Session attributes with no key in the payload are kept.
				session.setAttribute(key, getObject(response, key));
			}
		}
	}

	/**
	 * @return The value the response's payload holds under the key, or null.
	 */
	public static Object getObject(RPCResponse response, String key) throws SerializationException {
		if (response.getPayLoad() == null || response.getPayLoad().get(key) == null) {
			return null;
		}
		// Invalid Base64 text throws an IllegalArgumentException, not a SerializationException.
		byte[] bytes = Base64.getDecoder().decode(response.getPayLoad().get(key));
		// wrappedBuffer wraps the array without copying it.
		return getCodec().decode(Unpooled.wrappedBuffer(bytes));
	}
}
