package com.lorratix.app.bus;

import com.squareup.otto.Bus;

/**
 * App-wide bus for payment results.
 */
public class PayBus extends Bus {

    private static final PayBus BUS = new PayBus();

    public static PayBus getInstance() {
        return BUS;
    }
}
