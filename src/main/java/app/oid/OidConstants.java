/*
 * Declares ASN.1 object identifiers as interface constants. The two derived constants are filled
 * by static helper methods when the interface is first initialized.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    ASN1ObjectIdentifier baseOid = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
    /**
     * Evaluated once, during the interface's static initialization.
     */
    ASN1ObjectIdentifier extendedOid = buildExtendedOid();

    static ASN1ObjectIdentifier buildExtendedOid() {
        ASN1ObjectIdentifier first = new ASN1ObjectIdentifier("1.2.410.200004.1.7");
        ASN1ObjectIdentifier second = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
        ASN1ObjectIdentifier extOid = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");
        return extOid;
    }

    /**
     * init always returns true, so this flag is true once the interface's static fields are set.
     */
    boolean initialized = init();

    static boolean init() {
        ASN1ObjectIdentifier dedicatedOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
        return true;
    }
}
