/*
 * A generic reply with an int code and a result typed as Object, which Gson fills with plain maps,
 * lists, strings or numbers.
 */
package com.lorratix.app.bean;

public class Common {
    public int code;
    public String msg;
    public Object result;
}
