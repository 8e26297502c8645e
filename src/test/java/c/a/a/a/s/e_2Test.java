package c.a.a.a.s;

import static org.junit.Assert.*;

import org.junit.Test;

public class e_2Test {

    @Test
    public void equalStringsComeBackAsOneInstance() {
        String first = e_2.b.a(new String("target"));

        assertSame(first, e_2.b.a(new String("target")));
        assertEquals("target", first);
    }

    @Test
    public void keepsTheHundredMostRecentlyUsed() {
        String kept = e_2.b.a("kept");
        e_2.b.a("evicted");
        for (int i = 0; i < 99; i++) {
            e_2.b.a(kept);
            e_2.b.a("filler" + i);
        }

        assertEquals(100, e_2.b.size());
        assertTrue(e_2.b.containsKey("kept"));
        assertFalse(e_2.b.containsKey("evicted"));
    }
}
