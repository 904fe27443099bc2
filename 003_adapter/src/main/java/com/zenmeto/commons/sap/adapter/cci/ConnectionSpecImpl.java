/*
 * Plain holder with no checks: each value stays null until its setter runs. The adapter test
 * passes one to getConnection so the connection signs on as that user, and a wrong password there
 * fails logon.
 */
package com.zenmeto.commons.sap.adapter.cci;

import javax.resource.cci.ConnectionSpec;

/**
 * Sign-on data that an application passes to getConnection(ConnectionSpec): language, user name
 * and password.
 */
public class ConnectionSpecImpl implements ConnectionSpec {

    private String language;

    private String userName;

    private String password;

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
