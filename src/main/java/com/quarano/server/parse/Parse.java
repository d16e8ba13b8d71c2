/*
 * Wraps the Parse SDK's callback-based background calls (count, get, find, save, delete and cloud
 * functions) in static methods that block the calling thread until the callback has run, then
 * return the result or rethrow the error. Each wrapper makes its own semaphore object and starts
 * the background call. The callback stores its outputs in one-element arrays and calls U.notify on
 * that object, while the caller sits in U.wait on it. Objects saved as new get the shared public
 * read/write ACL. The class also links the current installation to the current user, sends pushes
 * to installations chosen by user, and reads version thresholds from a cached Globals row.
 */
package com.quarano.server.parse;

import com.quarano.U;
import com.quarano.server.feeds.NewsFeed;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Parse.com 库顶级类覆盖
 */
public class Parse {

    /**
     * Cached first row of the Globals class. It is filled by the first MinVerInfo lookup that
     * succeeds and reused afterward, so later changes to that row are not picked up while this
     * stays non-null.
     */
    public static ParseObject globals = null;
    /**
     * Shared ACL given to objects saved with isNew true. The static block below opens it to public
     * reading and writing before any method can use it.
     */
    private final static ParseACL parseACL = new ParseACL();
   
    static {
        //设置parse读写权限
        parseACL.setPublicReadAccess(true);
        parseACL.setPublicWriteAccess(true);
    }
    
    /**
     * 计数
     */
    protected static <T extends ParseObject> int count(ParseQuery<T> query) throws ParseException {
        // One-element arrays let the anonymous callback hand values back, since it can only
        // capture effectively final locals. The caller reads them only after its U.wait on this
        // semaphore returns, following the callback's U.notify.
        final Object semaphore = new Object();
        final int[] result = new int[1];
        final ParseException[] error = new ParseException[1];
        query.countInBackground(new CountCallback() {
            
            @Override
            public void done(int count, ParseException e) {
                result[0] = count;
                error[0] = e;
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }
            
        });
        U.wait(semaphore);
        // The callback's error is rethrown on the caller's thread, so count behaves like a
        // synchronous call.
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }
    
    /**
     * 通过id查询
     */
    protected static <T extends ParseObject> T get(ParseQuery<T> query, String id) throws ParseException {
        final Object semaphore = new Object();
        final Object[] result = new Object[1];
        // Unlike count and find, this callback prints errors but does not store them. A failed
        // lookup reaches the caller as whatever object the callback received, not as a thrown
        // exception.
        query.getInBackground(id, new GetCallback<T>() {
            
            @Override
            public void done(T object, ParseException e) {
                result[0] = object;
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }
            
        });
        U.wait(semaphore);
        return (T) result[0];
    }
    
    /**
     * 查询
     */
    protected static <T extends ParseObject> List<T> find(ParseQuery<T> query) throws ParseException {
        final Object semaphore = new Object();
        final Object[] result = new Object[1];
        final ParseException[] error = new ParseException[1];
        query.findInBackground(new FindCallback<T>() {
            
            @Override
            public void done(List<T> list, ParseException e) {
                result[0] = list;
                error[0] = e;
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }
            
        });
        U.wait(semaphore);
        if (error[0] != null) {
            throw error[0];
        }
        return (List<T>) result[0];
    }
    
    /**
     * 查询多
     */
    public static <T extends ParseObject> List<T>[] find(ParseQuery<T>... queries) {
        // Runs all queries at once and waits a single time. Each callback writes its list into the
        // slot matching its query's position and bumps complete. Only the callback that brings
        // complete up to queries.length wakes the caller. For example, with three queries
        // finishing in the order 2, 0, 1, result[2] is set first, and the notify comes from the
        // third callback, the one for query 1. A failed query's error is printed, not thrown.
        final Object semaphore = new Object();
        final List<T>[] result = new List[queries.length];
        
        final int[] complete = new int[]{0};
        int i = 0;
        for (ParseQuery<T> query : queries) {
            final int index = i++;
            query.findInBackground(new FindCallback<T>() {
                
                @Override
                public void done(List<T> list, ParseException e) {
                    result[index] = list;
                    if (e != null) {
                        System.out.println(e.toString());
                        System.out.println(e.getMessage());
                    }
                    if (++complete[0] == queries.length) {
                        U.notify(semaphore);
                    }
                }
                
            });
        }
        U.wait(semaphore);
        return result;
    }
    
    /**
     * 保存项目
     */
    protected static <T extends ParseObject> void save(final T object, boolean isNew) throws ParseException {
        final Object semaphore = new Object();
        // The public ACL is applied only to new objects, so an update keeps whatever ACL the
        // object already has.
        if (isNew) {
            object.setACL(parseACL);
        }
        final ParseException[] error = new ParseException[1];
        object.saveInBackground(new SaveCallback() {
            
            @Override
            public void done(ParseException e) {
                error[0] = e;
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }
            
        });
        U.wait(semaphore);
        // The save failure is rethrown after the wait, so a normal return means the callback
        // reported no error.
        if (error[0] != null) {
            throw error[0];
        }
    }
    
    /**
     * 批量保存
     */
    protected static <T extends ParseObject> void saveAll(final List<ParseObject> objects, boolean isNew) throws ParseException {
        final Object semaphore = new Object();
        // With isNew every object in the batch gets the public ACL. The batch's error is printed
        // rather than thrown.
        if (isNew) {
            for (ParseObject object : objects) {
                object.setACL(parseACL);
            }
        }
        ParseObject.saveAllInBackground(objects, new SaveCallback() {
            
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }
            
        });
        U.wait(semaphore);
    }
    
    /**
     * 删除
     */
    protected static <T extends ParseObject> void delete(final T object) throws ParseException {
        final Object semaphore = new Object();
        object.deleteInBackground(new DeleteCallback() {

            @Override
            public void done(ParseException e) {
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }

        });
        U.wait(semaphore);
    }

    protected static void deleteAll(final List<ParseObject> objects) throws ParseException {
        final Object semaphore = new Object();
        ParseObject.deleteAllInBackground(objects, new DeleteCallback() {

            @Override
            public void done(ParseException e) {
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }

        });
        U.wait(semaphore);
    }
    
    /**
     * 调用函数
     */
    public static ParseObject callFunction(String funcName, Object... params) {
        final ParseObject[] result = new ParseObject[1];
        final Object semaphore = new Object();
        // U.getInitilizedMap builds the function's parameter map from params. The error is only
        // printed, so callers get back whatever ParseObject the callback received and must check
        // it themselves.
        ParseCloud.callFunctionInBackground(funcName, U.getInitilizedMap(params), new FunctionCallback<ParseObject>() {
            
            @Override
            public void done(ParseObject obj, ParseException e) {
                result[0] = obj;
                if (e != null) {
                    System.out.println(e.toString());
                    System.out.println(e.getMessage());
                }
                U.notify(semaphore);
            }
            
        });
        U.wait(semaphore);
        return result[0];
    }
    
    public static void attachToInstalation() {
        try {
            // Storing the current user under installationUser is what lets the push methods below
            // select this device by user.
            ParseInstallation.getCurrentInstallation().put("installationUser", Users.getCurrent());
            // isNew is true here, so each attach also sets the installation's ACL to the shared
            // public one. A save failure is swallowed.
            save(ParseInstallation.getCurrentInstallation(), true);
        } catch (ParseException ex) {}
    }

    protected static void deattachFromInstalation() {
        try {
            ParseInstallation.getCurrentInstallation().remove("installationUser");
            save(ParseInstallation.getCurrentInstallation(), true);
        } catch (ParseException ex) {}
    }

    protected static ParsePush push(NewsFeed.Types type, String pushedUserId, String str) {
        ParsePush push = null;
        try {
            push = new ParsePush();
            ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
            // Selects installations whose installationUser equals the object Users.getEmpty
            // returns for pushedUserId.
            query.whereEqualTo("installationUser", Users.getEmpty(pushedUserId));
            push.setQuery(query);

            JSONObject data = new JSONObject();
            try {
                data.put("alert", str);
                data.put("badge", "Increment");
                data.put("sound", "PushSound.wav");
                // typeOfPush carries the enum's ordinal, so reordering or inserting NewsFeed.Types
                // constants changes the numbers that receiving apps see.
                data.put("typeOfPush", type.ordinal());
            } catch (JSONException ex) {}
            push.setData(data);

            // send() blocks until done. On ParseException the method returns null, so a non-null
            // return means the send completed.
            push.send();
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            push = null;
        }
        return push;
    }
    
    protected static ParsePush push(NewsFeed.Types type, List<ParseUser> users, String str) {
        ParsePush push = null;
        try {
            push = new ParsePush();
            ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
            query.whereContainedIn("installationUser", users);
            // Targets installations of any listed user except the current one, so the sender's own
            // devices are left out.
            query.whereNotEqualTo("installationUser", Users.getCurrent());
            push.setQuery(query);

            JSONObject data = new JSONObject();
            try {
                data.put("alert", str);
                data.put("badge", "Increment");
                data.put("sound", "PushSound.wav");
                data.put("typeOfPush", type.ordinal());
            } catch (JSONException ex) {}
            push.setData(data);

            push.send();
        } catch (ParseException ex) {
            System.out.println(ex.toString());
            System.out.println(ex.getMessage());
            push = null;
        }
        return push;
    }

    /**
     * Version check built from the Globals row. forceUpgrade is set when this version is below
     * androidMinVersion, hasNewVersion when it is below androidCurrentVersion, and the store link
     * is carried along.
     */
    public static class MinVerInfo {

        public final boolean forceUpgrade;
        public final boolean hasNewVersion;
        public final String minVersion;
        public final String currentVersion;
        public final String googlePlayUrl;

        private MinVerInfo(String thisVersion) {
            String inMinVersion = null;
            String inCurrentVer = null;
            String inGgPlayUrl = null;
            try {
                // Globals is fetched only while the cache is empty, and get(0) takes the first
                // row. An empty result throws from get(0), which the Throwable catch below
                // absorbs, leaving all three strings null.
                if (globals == null) {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Globals");
                    globals = Parse.find(query).get(0);
                }
                inMinVersion = globals.getString("androidMinVersion");
                inCurrentVer = globals.getString("androidCurrentVersion");
                inGgPlayUrl = globals.getString("googlePlayUrl");
            } catch (ParseException e) {
                System.out.println(e.toString());
                System.out.println(e.getMessage());
            } catch (Throwable e) {
                System.out.println(e.toString());
                System.out.println(e.getMessage());
            }
            this.minVersion = inMinVersion;
            this.currentVersion = inCurrentVer;
            this.googlePlayUrl = inGgPlayUrl;
            // Both flags compare values through U.parseFloat. For example, if it yields 1.2 for
            // thisVersion, 1.3 for the minimum and 1.5 for the current version, both forceUpgrade
            // and hasNewVersion are true.
            forceUpgrade = U.parseFloat(thisVersion) < U.parseFloat(minVersion);            
            hasNewVersion = U.parseFloat(thisVersion) < U.parseFloat(currentVersion);
        }

        /**
         * Each call builds a new instance, but only calls made while globals is still null run the
         * query.
         */
        public static MinVerInfo get(String thisVersion) {
            return new MinVerInfo(thisVersion);
        }

    }

}
