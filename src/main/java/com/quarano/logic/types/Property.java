/*
 * Holds one property value together with its type's id, name and descriptions, read once from an
 * XML element. All its fields are final, so an instance cannot change after construction.
 */
package com.quarano.logic.types;

import com.quarano.U;

import org.w3c.dom.Element;

public class Property extends Type {

    public final String id, typeId, typeName, typeDescription, typeShortDescription, value;
    public final boolean isPrimary;
    public final int orderBy;

    protected Property(Element element) {
        id = element.getAttribute("propertyId");
        typeId = element.getAttribute("typeId");
        typeName = element.getAttribute("typeName");
        typeDescription = element.getAttribute("typeDescription");
        typeShortDescription = element.getAttribute("typeShortDescription");
        value = element.getAttribute("value");
        // Boolean and integer attributes go through the U parse helpers; the rest are kept as raw
        // attribute strings.
        isPrimary = U.parseBoolean(element.getAttribute("isPrimary"));
        orderBy = U.parseInt(element.getAttribute("orderBy"));
    }

    protected void update(Property p) {
    }
}
