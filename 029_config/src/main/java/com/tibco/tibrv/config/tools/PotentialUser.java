/*
 * Holds a username and password together with PEM text lines added one at a time. getPemData
 * returns those lines as a new array in the order they were added.
 */
package com.tibco.tibrv.config.tools;

import java.util.LinkedList;
import java.util.List;

class PotentialUser {
    
    private String username;
    private String password;
    private List pemData;

    PotentialUser(String _username, String _password) {
        username = _username;
        password = _password;
        pemData = new LinkedList();
    }

    boolean isValid() {
        return true;
    }

    String getUsername() {
        return username;
    }

    void addPemData(String s) {
        pemData.add(s);
    }

    String[] getPemData() {
        return (String[])pemData.toArray(new String[0]);
    }
}
