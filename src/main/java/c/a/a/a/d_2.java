package c.a.a.a;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The generator a pretty printer writes to: it appends what it is given to the output its caller
 * hands it.
 */
public class d_2
{
    protected final Appendable a;

    public d_2(Appendable out) {
        a = out;
    }

    public void a(char ch) {
        c(String.valueOf(ch));
    }

    public void a(char[] text, int offset, int len) {
        c(new String(text, offset, len));
    }

    public void a(m separator) {
        c(separator.a());
    }

    public void c(String text) {
        try {
            a.append(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
