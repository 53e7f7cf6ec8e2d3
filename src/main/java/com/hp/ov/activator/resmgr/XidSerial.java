/*
 * Carries a transaction id's three parts and renders byte arrays as lowercase hex.
 */
package com.hp.ov.activator.resmgr;

import java.io.Serializable;

/** A transaction id: format id, global transaction id and branch qualifier. */
public class XidSerial implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int formatId;
    private final byte[] gtrid, bqual;

    public XidSerial(int formatId, byte[] gtrid, byte[] bqual) {
        this.formatId = formatId;
        // The arrays are kept as given, not copied.
        this.gtrid = gtrid;
        this.bqual = bqual;
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return gtrid;
    }

    public byte[] getBranchQualifier() {
        return bqual;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff yields an int from 0 to 255, so the byte -1 prints as "ff" and 10 prints as
            // "0a"; each byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
