/*
 * Keeps an in-memory copy of every PropertiesValues row, with its propertyType included, as a list
 * plus a set of their ids, refreshed by update. It also returns the ids of the property values
 * linked to one item through ItemProperty rows.
 */
package com.quarano.server.parse;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Properties
{

    public final static List<ParseObject> list = new ArrayList<ParseObject>();
    public final static Set<String> idSet = new HashSet<String>();

    /**
     * Builds a PropertiesValues reference from its id alone, without querying the server.
     */
    public static ParseObject getEmpty( String id )
    {
        return ParseObject.createWithoutData( "PropertiesValues", id );
    }

    public static void update()
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "PropertiesValues" );
            query.include( "propertyType" );
            query.setLimit( Integer.MAX_VALUE );

            List<ParseObject> propertyList = Parse.find( query );
            // Cleared only after the query succeeds, so a failed refresh keeps the previous
            // contents.
            list.clear();
            idSet.clear();
            for ( ParseObject obj : propertyList )
            {
                list.add( obj );
                idSet.add( obj.getObjectId() );
            }
        } catch ( ParseException ex )
        {
            System.out.println( ex );
        }
    }

    public static Set<String> selectIdsByItem( String itemId )
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "ItemProperty" );
            query.whereEqualTo( "itemId", Items.getEmpty( itemId ) );
            query.setLimit( Integer.MAX_VALUE );
            List<ParseObject> itemPropertyList = Parse.find( query );
            Set<String> flags = new HashSet<String>();
            if ( itemPropertyList != null )
            {
                for ( ParseObject itemProperty : itemPropertyList )
                {
                    // Collects the ids of the linked PropertiesValues rows. The result is an empty
                    // set when none are linked, and null only when the query throws.
                    flags.add( itemProperty.getParseObject( "propertyValue" ).getObjectId() );
                }
            }
            return flags;
        } catch ( ParseException ex )
        {
            System.out.println( ex );
        }
        return null;
    }

}
