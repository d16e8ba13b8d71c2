/*
 * Builds two groups of PropertyCell from the property set of a type name given in XML, and marks a
 * cell selected when its id is in a set held by a Variable. fill splits the cells by
 * Property.isPrimary into primeries and more. selectedProperties must be assigned before fill
 * runs, because fill reads it. Any failure inside fill leaves both groups as empty arrays.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.PropertiesFeedView;
import com.quarano.logic.cells.PropertyCell;
import com.quarano.logic.types.Property;
import com.quarano.logic.types.Type;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class PropertiesFeed extends Feed {
    public final PropertyCell[] primeries, more;
    public final Set<String> selectedProperties;

    public PropertiesFeed(Element xml) {
        super(xml);

        selectedProperties = (Set<String>)Type.getVariable(xml.getAttribute("selectedProperties")).value;
        PropertyCell[][] cells = fill(xml.getAttribute("typeName"));
        // fill returns either two arrays or none, so the check length > 1 separates success from
        // failure; on failure both groups are empty.
        if(cells.length > 1) primeries = cells[0]; else primeries = new PropertyCell[0];
        if(cells.length > 1) more = cells[1]; else more = new PropertyCell[0];
    }

    // returns {primary cells, other cells}, or an empty array on failure
    private PropertyCell[][] fill(String typeName) {
        PropertyCell[][] ppmp;
        try {
            ppmp = new PropertyCell[2][];
            Collection<Property> propertiesSet = Type.getPropertySetByTypeName(typeName);
            // The cells are collected in HashSets, so the order inside each group need not follow
            // the order of the property collection.
            Set<PropertyCell> pp = new HashSet<>();
            Set<PropertyCell> mp = new HashSet<>();
            PropertyCell pc;
            for (Property p : propertiesSet) {
                pc = new PropertyCell(p);
                pc.isSelected = selectedProperties.contains(p.id);
                (p.isPrimary ? pp : mp).add(pc);
            }
            ppmp[0] = pp.toArray(new PropertyCell[0]);
            ppmp[1] = mp.toArray(new PropertyCell[0]);
        }
        catch (Throwable ignore) { ppmp = new PropertyCell[0][]; }
        return ppmp;
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new PropertiesFeedView(context, this);
    }
}
