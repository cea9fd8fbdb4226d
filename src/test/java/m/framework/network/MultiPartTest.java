/*
 * Checks that MultiPart joins its appended parts end to end in length, toString and byte stream;
 * Text is a minimal in-memory HTTPPart.
 */
package m.framework.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MultiPartTest {

    static class Text extends HTTPPart {
        final String s;

        Text(String s) {
            this.s = s;
        }

        protected InputStream getInputStream() {
            return new ByteArrayInputStream(s.getBytes());
        }

        protected long length() {
            // Counts bytes in the default charset, which for these ASCII strings equals the
            // character count.
            return s.getBytes().length;
        }

        public String toString() {
            return s;
        }
    }

    @Test
    public void joinsItsPartsAsOneStreamTextAndLength() throws Exception {
        MultiPart part = new MultiPart().append(new Text("0123456789")).append(new Text("abc"));
        // 10 bytes plus 3 bytes from the two parts gives 13.
        assertEquals(13, part.length());
        assertEquals("0123456789abc", part.toString());
        InputStream in = part.getInputStream();
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            // Casting each byte to char is exact only for ASCII bytes like these.
            sb.append((char) c);
        }
        assertEquals("0123456789abc", sb.toString());
        assertEquals(0, new MultiPart().length());
    }
}
