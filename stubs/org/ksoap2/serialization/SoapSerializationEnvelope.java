// Small working replacement for ksoap2's SoapSerializationEnvelope: writes the outgoing
// SoapObject as a SOAP 1.1 envelope and reads the answer; getResponse() gives the text of the
// first value in the response element, or throws SoapFault for a fault or a missing answer.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    private String response;
    private String fault = "no response";

    /**
     * The version is ignored, and write always uses the SOAP 1.1 envelope namespace, while ksoap2
     * picks its namespaces by version.
     */
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Before any parse this stub throws SoapFault, where ksoap2 returns null when no body was
     * read. This stub gives the first value's text as a String, while ksoap2 gives the property
     * object.
     */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw new SoapFault(fault);
        }
        return response;
    }

    public void write(OutputStream out) throws IOException {
        SoapObject call = (SoapObject) bodyOut;
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.setPrefix("n0", call.namespace);
        xml.startTag(call.namespace, call.name);
        String propertyNamespace = dotNet ? call.namespace : "";
        for (int i = 0; i < call.names.size(); i++) {
            xml.startTag(propertyNamespace, call.names.get(i));
            xml.text(String.valueOf(call.values.get(i)));
            xml.endTag(propertyNamespace, call.names.get(i));
        }
        xml.endTag(call.namespace, call.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    public void parse(InputStream in) throws IOException {
        response = null;
        fault = "empty response";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            int bodyDepth = -1;
            boolean inFault = false;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                int depth = parser.getDepth();
                if (bodyDepth < 0) {
                    if ("Body".equals(parser.getName())) {
                        bodyDepth = depth;
                    }
                } else if (depth == bodyDepth + 1) {
                    inFault = "Fault".equals(parser.getName());
                    fault = inFault ? "SOAP fault" : null;
                    response = "";
                } else if (inFault && "faultstring".equals(parser.getName())) {
                    fault = parser.nextText();
                    return;
                } else if (!inFault && depth == bodyDepth + 2) {
                    response = parser.nextText();
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
