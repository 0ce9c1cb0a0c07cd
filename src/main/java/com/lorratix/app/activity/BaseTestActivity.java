/*
 * Declares one no-argument method, next(), for implementers to provide.
 */
package com.lorratix.app.activity;

    public interface BaseTestActivity {
       void next();
}
