package com.dd.plist;

import java.io.IOException;

/**
 * UID is a class wrapping a byte array
 *
 */
public class UID extends NSObject {
    private String name;
    private byte[] bytes;

    /**
     * Creates a UID record using the given byte array.
     *
     * @param name  The UID name.
     * @param bytes The byte array to wrap.
     */
    public UID(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    /**
     * @return The wrapped byte array.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @return The UID name.
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see com.dd.plist.NSObject#toXML(java.lang.StringBuilder, int)
     */
    @Override
    void toXML(StringBuilder xml, int level) {
        //The bytes are written as a string of hex digits, two per byte
        indent(xml, level);
        xml.append("<string>");
        appendHex(xml);
        xml.append("</string>");
    }

    /** Appends the bytes as hex digits, two per byte. */
    private void appendHex(StringBuilder out) {
        for (byte b : this.bytes) {
            out.append(String.format("%02x", b));
        }
    }

    /* (non-Javadoc)
     * @see com.dd.plist.NSObject#toBinary(com.dd.plist.BinaryPropertyListWriter)
     */
    @Override
    void toBinary(BinaryPropertyListWriter out) throws IOException {
        //UID marker 1000 with (length - 1) in the low nibble
        out.write(0x80 + bytes.length - 1);
        out.write(this.bytes);
    }

    /* (non-Javadoc)
     * @see com.dd.plist.NSObject#toASCII(java.lang.StringBuilder, int)
     */
    @Override
    protected void toASCII(StringBuilder ascii, int level) {
        //The bytes are written as a quoted string of hex digits, as in toXML
        indent(ascii, level);
        ascii.append('"');
        appendHex(ascii);
        ascii.append('"');
    }

    /* (non-Javadoc)
     * @see com.dd.plist.NSObject#toASCIIGnuStep(java.lang.StringBuilder, int)
     */
    @Override
    protected void toASCIIGnuStep(StringBuilder ascii, int level) {
        toASCII(ascii, level);
    }
}
