/*
 * Writes a property record and its linked propertyType record as one property element. Type
 * attributes come from the type record, while value, primary flag and sort position come from the
 * property itself.
 */
package com.quarano.server.types;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Property extends Type
{
	private final ParseObject parseObject;

	protected Property(ParseObject parseObject)
	{
		this.parseObject = parseObject;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException
	{
		// The propertyType pointer must be set, since the type attributes below dereference it
		// without a null check.
		ParseObject type = parseObject.getParseObject("propertyType");
		xmlSerializer.startTag("", "property");
		xmlSerializer.attribute("", "propertyId", parseObject.getObjectId());
		xmlSerializer.attribute("", "typeId", type.getObjectId());
		xmlSerializer.attribute("", "typeName", type.getString("typeName"));
		xmlSerializer.attribute("", "typeDescription", type.getString("description"));
		// The short description is read from the type's "name" field, while typeName comes from
		// "typeName".
		xmlSerializer.attribute("", "typeShortDescription", type.getString("name"));
		xmlSerializer.attribute("", "value", parseObject.getString("value"));
		xmlSerializer.attribute("", "isPrimary", "" + parseObject.getBoolean("isPrimary"));
		// orderBy is written as an integer, which clients can use to sort properties.
		xmlSerializer.attribute("", "orderBy", "" + parseObject.getInt("orderBy"));
		xmlSerializer.endTag("", "property");
	}

	@Override
	public String getKey()
	{
		return parseObject.getObjectId();
	}
}
