/*
 * Holds a name and an e-mail set only by the constructor. The fixed serialVersionUID keeps
 * serialized copies readable after recompiles that leave the fields unchanged.
 */
package com.galnero.login;

import java.io.Serializable;

/**
 * The logged-in user: a name and an e-mail address.
 */
public class LoginUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String email;

    public LoginUser(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
