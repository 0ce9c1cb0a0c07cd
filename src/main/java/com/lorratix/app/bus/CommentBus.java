package com.lorratix.app.bus;

import com.squareup.otto.Bus;

/**
 * App-wide bus for comment, question and home-list events.
 */
public class CommentBus extends Bus {

    private static final CommentBus BUS = new CommentBus();

    public static CommentBus getInstance() {
        return BUS;
    }
}
