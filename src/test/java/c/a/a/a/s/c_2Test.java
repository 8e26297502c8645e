package c.a.a.a.s;

import static org.junit.Assert.*;

import c.a.a.a.d_2;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class c_2Test {

    private final StringBuilder out = new StringBuilder();
    private final d_2 g = new d_2(out);

    @Test
    public void printsANestedObjectWithAnArray() {
        c_2 pp = new c_2();
        pp.a(g);
        pp.c(g);
        g.c("\"a\"");
        pp.e(g);
        g.c("1");
        pp.b(g);
        g.c("\"b\"");
        pp.e(g);
        pp.f(g);
        pp.d(g);
        g.c("1");
        pp.h(g);
        g.c("2");
        pp.a(g, 2);
        pp.b(g);
        g.c("\"c\"");
        pp.e(g);
        pp.a(g);
        pp.c(g);
        g.c("\"d\"");
        pp.e(g);
        g.c("true");
        pp.b(g, 1);
        pp.b(g, 3);

        assertEquals("{\n  \"a\" : 1,\n  \"b\" : [ 1, 2 ],\n  \"c\" : {\n    \"d\" : true\n  }\n}", out.toString());
    }

    @Test
    public void emptyContainersAndRootSeparators() {
        c_2 pp = new c_2();
        pp.a(g);
        pp.b(g, 0);
        pp.g(g);
        pp.f(g);
        pp.a(g, 0);
        new c_2(null).g(g);
        pp.c(g);

        assertEquals("{ } [ ]\n", out.toString());
    }

    @Test
    public void levelRestartsAtZeroAfterDeserialization() throws Exception {
        c_2 pp = new c_2();
        pp.a(g);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(bytes)) {
            stream.writeObject(pp);
        }
        c_2 copy = (c_2) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        copy.c(g);
        copy.g(g);

        assertEquals("{\n ", out.toString());
    }

    @Test
    public void indentsPastSixtyFourSpaces() {
        c_2.c_3.b.a(g, 40);

        assertEquals("\n" + " ".repeat(80), out.toString());
    }
}
