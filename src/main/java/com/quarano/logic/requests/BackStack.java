/*
 * Keeps one process-wide history of executed requests in a list used as a stack, newest entry at
 * the end; every method locks on the class so calls from different threads do not interleave.
 */
package com.quarano.logic.requests;

import java.util.ArrayList;
import java.util.List;

public class BackStack {

    private static final List<RequestInstance> stack = new ArrayList<RequestInstance>();

    public static synchronized void push(RequestInstance requestInstance) {
        stack.add(requestInstance);
    }

    /**
     * pop, last and prev return null instead of throwing when the stack is too short; prev is the
     * entry just below the top and needs at least two.
     */
    public static synchronized RequestInstance pop() {
        return stack.size() > 0
                ? stack.remove(stack.size() - 1) : null;
    }

    public static synchronized RequestInstance last() {
        return stack.size() > 0
                ? stack.get(stack.size() - 1) : null;
    }

    public static synchronized RequestInstance prev() {
        return stack.size() > 1
                ? stack.get(stack.size() - 2) : null;
    }

    public static synchronized void clear() {
        stack.clear();
    }

    public static synchronized boolean lastRequestEqualsTo(Requests request) {
        return stack.size() > 0
                && stack.get(stack.size() - 1).request == request;
    }

    public static synchronized boolean prevRequestEqualsTo(Requests request) {
        return stack.size() > 1
                && stack.get(stack.size() - 2).request == request;
    }
}
