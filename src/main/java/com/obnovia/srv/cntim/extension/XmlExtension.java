/*
 * Base packet extension that renders one self-closing XML element from a name, namespace and
 * string attributes; subclasses add attributes and read them back by key.
 */
package com.obnovia.srv.cntim.extension;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class XmlExtension implements PacketExtension {
	/** element name */
	private String name;
	/** namespace */
	private String namespace;
	/** attributes */
	Map<String, String> attributes = null;

	public XmlExtension(String elementName, String namespace) {
		this.name = elementName;
		this.namespace = namespace;
		attributes = Collections.emptyMap();
	}

	/**
	 * The shared immutable empty map rejects writes, so the first call swaps in a HashMap; the
	 * identity check works because Collections.emptyMap returns that same instance.
	 */
	public void addAttribute(String key, String value) {
		if (attributes == Collections.EMPTY_MAP) {
			attributes = new HashMap<String, String>();
		}
		attributes.put(key, value);
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	public String getValueByKey(String key) {
		if (attributes == Collections.EMPTY_MAP) {
			return "";
		}
		return attributes.get(key);
	}

	@Override
	public CharSequence toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName());
		if (getNamespace() != null) {
			buf.append(" xmlns='").append(getNamespace()).append("'");
		}
		// HashMap order decides attribute order, and only values pass through escapeForXML, while
		// keys are written as given.
		for (Iterator<String> i = attributes.keySet().iterator(); i.hasNext();) {
			buf.append(" ");
			String key = i.next();
			String value = attributes.get(key);
			buf.append(key).append("='").append(StringUtils.escapeForXML(value)).append("'");
		}
		buf.append("/>");
		return buf.toString();
	}
}
