package c.a.a.a.s;

import c.a.a.a.l;
import c.a.a.a.m;
import c.a.a.a.p.k;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Open and close calls must test the same indenter's a() that the matching open used, or the level
 * f drifts: objects use c_4 in a(g) and b(g, n), arrays use b in f(g) and a(g, n).
 */
public class c_2
    implements l,
               d_2<c_2>,
               Serializable
{
    public final static k g = new k(" ");

    protected b_2 b = a_2.b;
    protected b_2 c_4 = c_3.b;

    protected boolean e = true;

    /**
     * Being transient, the level restarts at 0 after deserialization.
     */
    protected transient int f = 0;
    protected final m d;

    public c_2() {
        this(g);
    }

    public c_2(m rootSeparator) {
        this.d = rootSeparator;
    }

    @Override
    public void a(c.a.a.a.d_2 g) {
        g.a('{');
        // The level counts only containers whose indenter is not inline (a() false).
        if (!c_4.a()) {
            ++f;
        }
    }

    @Override
    public void a(c.a.a.a.d_2 g, int nrOfValues) {
        if (!b.a()) {
            --f;
        }
        // With no values a single space is written instead of indentation, giving "[ ]".
        if (nrOfValues > 0) {
            b.a(g, f);
        } else {
            g.a(' ');
        }
        g.a(']');
    }

    @Override
    public void b(c.a.a.a.d_2 g) {
        g.a(',');
        c_4.a(g, f);
    }

    @Override
    public void b(c.a.a.a.d_2 g, int nrOfValues) {
        if (!c_4.a()) {
            --f;
        }
        // Same as for arrays: an empty object is written as "{ }".
        if (nrOfValues > 0) {
            c_4.a(g, f);
        } else {
            g.a(' ');
        }
        g.a('}');
    }

    @Override
    public void c(c.a.a.a.d_2 g) {
        c_4.a(g, f);

    }

    @Override
    public void d(c.a.a.a.d_2 g) {
        b.a(g, f);
    }

    @Override
    public void e(c.a.a.a.d_2 g) {
        if (e) {
            g.c(" : ");
        } else {
            g.a(':');
        }
    }

    @Override
    public void f(c.a.a.a.d_2 g) {
        if (!b.a()) {
            ++f;
        }
        g.a('[');
    }

    @Override
    public void g(c.a.a.a.d_2 jg) {
        // A null separator writes nothing between root values.
        if (d != null) {
            jg.a(d);
        }
    }

    @Override
    public void h(c.a.a.a.d_2 g) {
        g.a(',');
        b.a(g, f);
    }

    /**
     * Interface that defines objects that can produce indentation used
     * to separate object entries and array values. Indentation in this
     * context just means insertion of white space, independent of whether
     * linefeeds are output.
     */
    public interface b_2
    {
        public void a(c.a.a.a.d_2 g, int level);
        public boolean a();
    }

    /**
     * Writes one space whatever the level; a() returning true keeps the level from being counted.
     */
    public static class a_2
        implements b_2, Serializable
    {
        public static a_2 b = new a_2();

        @Override
        public void a(c.a.a.a.d_2 g, int level) {
            g.a(' ');
        }

        @Override
        public boolean a() { return true; }
    }

    public static class c_3
        implements b_2, Serializable
    {
        public static c_3 b = new c_3();

        final static String c;

        final static char[] d = new char[64];

        static {
            String lf;
            try {
                lf = System.getProperty("line.separator");
            } catch (Throwable t) {
                lf = null;
            }
            // Falls back to "\n" when the property is missing or reading it throws.
            c = (lf == null) ? "\n" : lf;
            Arrays.fill(d, ' ');
        }

        @Override
        public void a(c.a.a.a.d_2 g, int level) {
            g.c(c);
            // Level 0 writes only the line separator. Level 40 needs 80 spaces: one full 64-space
            // chunk, then 16.
            if (level > 0) {
                // two spaces per level
                level += level;
                while (level > d.length) {
                    g.a(d, 0, d.length);
                    level -= d.length;
                }
                g.a(d, 0, level);
            }
        }

        @Override
        public boolean a() { return false; }
    }
}
