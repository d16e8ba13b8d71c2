/*
 * Loads category and price-filter reference data into static collections and runs lookups on the
 * Hashtags and HashItem classes. update reads every CategoriesTree row with its category. It keeps
 * root categories in id and lowercased-name maps and in an order-sorted list, records every row as
 * an id triple, and then reloads the PricesFilter rows. The other methods query Parse on every
 * call and return null when the query throws.
 */
package com.quarano.server.parse;

import com.quarano.U;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Tags
{

    /**
     * Root categories (tree rows without a parent) keyed by category id. categoriesNameMap holds
     * the same objects keyed by their nameLower value.
     */
    public final static HashMap<String, ParseObject> categoriesMap = new HashMap<String, ParseObject>();
    public final static HashMap<String, ParseObject> categoriesNameMap = new HashMap<String, ParseObject>();
    /**
     * categoriesList holds the root categories sorted by order. categoriesListAll holds every
     * category seen in the tree, once per id, in no set order.
     */
    public final static List<ParseObject> categoriesList = new ArrayList<ParseObject>();
    public final static List<ParseObject> categoriesListAll = new ArrayList<ParseObject>();
    
    /**
     * Entries of the form treeRowId|categoryId|parentId, with the literal text null as parentId
     * for root rows.
     */
    public final static Set<String> categoriesTree = new HashSet<String>();
    
    /**
     * Each price range as fromPrice|toPrice text built from the numbers' string form, for example
     * 0|100 when both are stored as integers 0 and 100.
     */
    public final static Set<String> priceFilterSet = new HashSet<String>();
    public final static List<ParseObject> priceFilterList = new ArrayList<ParseObject>();

    public static void update()
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "CategoriesTree" );
            query.include( "category" );
            query.setLimit( Integer.MAX_VALUE );
            List<ParseObject> categoriesArr = Parse.find( query );

            HashMap<String, ParseObject> categoriesMapAll = new HashMap<String, ParseObject>();
            
            // Cleared only after the tree query succeeds, so a failed load leaves the previous
            // category data in place.
            categoriesList.clear();
            categoriesListAll.clear();
            categoriesMap.clear();
            categoriesNameMap.clear();
            categoriesTree.clear();
            
            for ( ParseObject obj : categoriesArr )
            {
                // Rows without a category are skipped entirely and appear in no collection.
                if ( obj.has( "category" ) )
                {
                    ParseObject category = obj.getParseObject( "category" );
                    if ( obj.has( "parent" ) )
                    {
                        categoriesTree.add( obj.getObjectId() + "|" 
                                + obj.getParseObject( "category" ).getObjectId() + "|"
                                + obj.getParseObject( "parent" ).getObjectId() );
                    } else
                    {
                        categoriesTree.add( obj.getObjectId() + "|" 
                                + obj.getParseObject( "category" ).getObjectId() + "|"
                                + "null" );
                        categoriesMap.put( category.getObjectId(), category );
                        categoriesNameMap.put( category.getString( "nameLower" ), category );
                    }
                    // Keyed by id, so a category used in several tree rows appears only once in
                    // categoriesListAll.
                    categoriesMapAll.put( category.getObjectId(), category );
                }
            }
            ParseObject[] catArr = categoriesMap.values().toArray( new ParseObject[0] );
            Arrays.sort( catArr, new Comparator<ParseObject>()
            {
                
                @Override
                public int compare( ParseObject lhs, ParseObject rhs )
                {
                    // Sorts ascending by the order field, and only the root categories are sorted.
                    return lhs.getInt( "order" ) - rhs.getInt( "order" );
                }
            } );
            categoriesList.addAll( Arrays.asList( catArr ) );
            categoriesListAll.addAll( categoriesMapAll.values() );
            
            query = ParseQuery.getQuery( "PricesFilter" );
            query.setLimit( Integer.MAX_VALUE );
            query.orderByAscending( "fromPrice" );
            List<ParseObject> priceFilter = Parse.find( query );
            // Price data is replaced only after its own query succeeds. If that query fails, the
            // categories are already refreshed while the price filters keep their old values.
            priceFilterSet.clear();
            priceFilterList.clear();
            priceFilterList.addAll( priceFilter );
            for ( ParseObject priceInfo : priceFilter )
            {
                priceFilterSet.add( priceInfo.getNumber( "fromPrice" ) + "|"
                        + priceInfo.getNumber( "toPrice" ) );
            }
        } catch ( ParseException ex )
        {
            System.out.println( ex );
        } catch ( Throwable ex )
        {
            System.out.println( ex );
        }
    }
    
    public static List<ParseObject> select( String name, int offset, int limit )
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "Hashtags" );
            // An empty name skips the filter, so all hashtags are paged by itemsNum, highest
            // first. Otherwise the name is lowercased and matched as a substring of nameLower.
            if ( !U.emptyStr( name ) )
            {
                query.whereContains( "nameLower", name.toLowerCase() );
            }
            query.orderByDescending( "itemsNum" );
            query.setSkip( offset );
            query.setLimit( limit );
            return Parse.find( query );
        } catch ( ParseException ex )
        {
            System.out.println( ex );
        }
        return null;
    }
    
    public static ParseObject get( String id )
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "Hashtags" );
            return Parse.get( query, id );
        } catch ( ParseException ex )
        {}
        return null;
    }
    
    public static ParseObject getByName( String name )
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "Hashtags" );
            query.whereEqualTo( "name", name );
            // Exact match on name rather than nameLower, so this lookup is case-sensitive. The
            // first match found is returned.
            List<ParseObject> tags = query.find();
            return tags.isEmpty() ? null : tags.get( 0 );
        } catch ( ParseException ex )
        {}
        return null;
    }

    public static Set<String> selectIdsByItem( String itemId )
    {
        try
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery( "HashItem" );
            query.include( "hashtagID" );
            query.whereEqualTo( "itemID", Items.getEmpty( itemId ) );
            query.setLimit( Integer.MAX_VALUE );
            List<ParseObject> HashtagItemList = Parse.find( query );
            Set<String> tags = new HashSet<String>();
            for ( ParseObject HashtagItem : HashtagItemList )
            {
                ParseObject hashtag = HashtagItem.getParseObject( "hashtagID" );
                // Only hashtags flagged isCategory are kept. The query includes hashtagID, so the
                // flag is present on the fetched object.
                if ( hashtag.getBoolean( "isCategory" ) )
                {
                    tags.add( hashtag.getObjectId() );
                }
            }
            return tags;
        } catch ( ParseException ex )
        {
            System.out.println( ex );
        }
        return null;
    }

}
