import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Encodes strings for use in URIs and form data.

public final class UrlEncoder {

    /** Percent-encodes the UTF-8 bytes of a string.
     *  Letters, digits and '.', '-', '*', '_' are kept as they are,
     *  spaces become '+', every other byte becomes '%' and two
     *  lowercase hex digits. E.g. £ becomes %c2%a3
     */
    public static String encode(String ext_ascii_string) throws IOException 
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream utf = new DataOutputStream(bytes);
        StringBuffer sb = new StringBuffer();

        // Step 1 Encode to U+0000 - U+FFFF UTF
        utf.writeUTF(ext_ascii_string);

        // Step 2 Extract bytes from DataOutputStream. We skip the first
        // 2 bytes which the DataOutputStream has added as a header.
        ByteArrayInputStream in =
                new ByteArrayInputStream(bytes.toByteArray());
        // writeUTF puts a two-byte big-endian length before the modified UTF-8 bytes, so both are
        // dropped before escaping. Strings whose encoding exceeds 65535 bytes make writeUTF throw
        // UTFDataFormatException.
        in.read(); // header
        in.read(); // header

        // Step 3 Escape ambiguous characters
        for (int i = in.read(); i >= 0; i = in.read()) {
            if (i >= 'a' && i <= 'z' || // a-z
                i >= 'A' && i <= 'Z' || // A-Z
                i >= '0' && i <= '9' || // 0-9
                i == '.' || i == '-' || i == '*' || i == '_') {
                sb.append((char) i);
            } else if (i == ' ') { // convert +
                sb.append('+');
            } else { // other bytes
                // Modified UTF-8 writes U+0000 as the two bytes C0 80, so every byte seen here is
                // a lead byte. A lead byte below 0xE0 starts a two-byte sequence and one below
                // 0xF0 a three-byte one.
                if (i < 0x80) {
                    appendEscaped(i, sb);
                } else if (i < 0xe0) {
                    appendEscaped(i, sb);
                    // Continuation bytes are consumed here, which keeps them from being tested as
                    // separate characters in the loop.
                    appendEscaped(in.read(), sb);
                } else if (i < 0xf0) {
                    appendEscaped(i, sb);
                    appendEscaped(in.read(), sb);
                    appendEscaped(in.read(), sb);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes '%' and the byte in lowercase hex. A byte below 0x10 needs the padding zero, so 0x0a
     * becomes %0a.
     */
    private static void appendEscaped(int i, StringBuffer sb) {
        sb.append('%');
        // Add a leading 0?
        if (i < 0x10) sb.append('0');

        sb.append(Integer.toHexString(i));
    }
}
