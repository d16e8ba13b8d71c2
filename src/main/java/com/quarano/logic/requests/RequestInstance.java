/*
 * Binds a Requests constant to its arguments and runs it through that constant's handler. execute
 * records the instance on BackStack first, while the other run methods leave the stack alone;
 * equality uses a text key of request name, push flag and arguments.
 */
package com.quarano.logic.requests;

import android.view.View;

import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;

public class RequestInstance {

    public final Requests request;
    public final boolean ignorePush;
    public final Object[] args;
    public View view;
    private int hash = 0;
    private String key;
    private boolean isRefresh = false;

    protected RequestInstance(Requests request, boolean ignorePush,
            Object... args) {
        this.request = request;
        this.ignorePush = ignorePush;
        this.args = args;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Pushing before handle means the handler already sees this instance as BackStack.last().
     */
    public void execute() {
        U.updateRequestTime();
        click();
        if (!ignorePush) {
            BackStack.push(this);
        }
        U.track(request);
        request.handler.handle(this);
    }

    public void executeIgnorePush() {
        U.updateRequestTime();
        click();
        U.track(request);
        request.handler.handle(this);
    }

    /**
     * Background and no-op requests skip the click sound; the keyboard is hidden in every case.
     */
    private void click() {
        switch (request) {
            case UPDATE_VARIABLES:
            case UPDATE_ON_NOTIFICATION:
            case UPDATE_VARIABLES_BACKGROUND:
            case NOTHING:
            case SILENT_REFRESH:
                break;
            default:
                U.clickSound();
        }
        U.hideKeyboard();
    }

    public void refresh() {
        U.clickSound();
        U.hideKeyboard();
        ScreenCache.remove(this);
        // The class-wide lock lets only one refresh run at a time across all instances, and
        // isRefresh is true only while the handler runs.
        synchronized (RequestInstance.class) {
            isRefresh = true;
            request.handler.handle(this);
            isRefresh = false;
        }
    }

    public void silentRefresh() {
        request.handler.silentHandle(this);
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            // For request FOO, ignorePush false and args "1", null, "2", the key is "FOOfalse12";
            // null args are skipped and the result is cached in hash.
            StringBuilder sb = new StringBuilder(request.name()).append(ignorePush);
            if (args != null) {
                for (Object arg : args) {
                    if (arg != null) {
                        sb.append(arg.toString());
                    }
                }
            }
            key = sb.toString();
            hash = key.hashCode();
        }
        return hash;
    }

    /**
     * Calling hashCode on both objects first fills in both keys before they are compared.
     */
    @Override
    public boolean equals(Object o) {
        // Two instances count as equal when the texts their hash codes were computed from match.
        return (o != null && getClass() == o.getClass()
                && o.hashCode() == hashCode() && ((RequestInstance) o).key.equals(key));
    }

    @Override
    public String toString() {
        String result = request.name() + "#";
        for (Object arg : args) {
            if (arg != null) {
                result += arg.toString() + "|";
            }
        }
        // Dropping the last character removes the trailing pipe, so "FOO#a|b|" becomes "FOO#a|b".
        return result.substring(0, result.length() - 1);
    }
}
