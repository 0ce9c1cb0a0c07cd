// Small working replacement for ksoap2's SoapFault: a fault answer (or no answer) from the service.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String message) {
        super(message);
    }
}
