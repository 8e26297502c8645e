package c.a.a.a.p;

import c.a.a.a.m;

import java.io.Serializable;

/**
 * A separator that holds its text; serializable so that a pretty printer holding one stays so.
 */
public class k
    implements m, Serializable
{
    protected final String a;

    public k(String value) {
        a = value;
    }

    @Override
    public String a() { return a; }
}
