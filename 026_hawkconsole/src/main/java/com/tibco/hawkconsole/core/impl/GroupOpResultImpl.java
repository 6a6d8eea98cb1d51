/*
 * Holds the outcome of a group operation as three lists: results that succeeded, results that
 * failed, and entries for targets that gave no reply. The no-argument constructor starts all three
 * empty, while the other keeps the caller's own lists as given.
 */
package com.tibco.hawkconsole.core.impl;

import com.tibco.hawkconsole.core.GroupOpResult;

import java.util.ArrayList;
import java.util.List;

public class GroupOpResultImpl implements GroupOpResult {

    private List mSuccess;
    private List mError;
    private List mTimeout;


    public GroupOpResultImpl() {
        mSuccess = new ArrayList();
        mError = new ArrayList();
        mTimeout = new ArrayList();
    }

    public GroupOpResultImpl(List success, List error, List timeout) {
        mSuccess = success;
        mError = error;
        mTimeout = timeout;
    }

    public List getSuccess() {
        return mSuccess;
    }

    public List getError() {
        return mError;
    }

    public List getTimeout() {
        return mTimeout;
    }
}
