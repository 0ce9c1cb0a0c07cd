// Small working replacement for ksoap2's SoapEnvelope: the SOAP version constant and the outgoing
// body.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;

    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
