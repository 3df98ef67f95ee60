/*
 * Serializable pair of username and password strings with no behavior.
 */
package app.model;

import java.io.Serializable;

public final class Credentials implements Serializable {

    public String username, password;
}
