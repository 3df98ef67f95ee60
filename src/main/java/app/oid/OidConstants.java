package app.oid;

import app.asn1.ObjectIdentifier;

public interface OidConstants {
    ObjectIdentifier baseOid = new ObjectIdentifier("1.2.410.200004.1.4");
    /**
     * Interface fields are implicitly static final, so buildExtendedOid and init each run once,
     * when the interface initializes.
     */
    ObjectIdentifier extendedOid = buildExtendedOid();

    static ObjectIdentifier buildExtendedOid() {
        ObjectIdentifier first = new ObjectIdentifier("1.2.410.200004.1.7");
        ObjectIdentifier second = new ObjectIdentifier("1.2.410.200004.1.15");
        ObjectIdentifier extOid = new ObjectIdentifier("1.2.410.200004.7.1.1.1");
        return extOid;
    }

    boolean initialized = init();

    static boolean init() {
        ObjectIdentifier dedicatedOid = new ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
        return true;
    }
}
