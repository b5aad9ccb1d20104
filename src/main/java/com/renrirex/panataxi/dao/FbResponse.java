/*
 * Public string fields for a user profile, serializable with Java object serialization.
 */
package com.renrirex.panataxi.dao;

import java.io.Serializable;

public class FbResponse implements Serializable {
    public String id;
    public String name;
    public String last_name;
    public String email;
    public String birthday;
    public String gender;

}
