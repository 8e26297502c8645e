import c.a.a.a.d_2;
import c.a.a.a.s.c_2;
import c.a.a.a.s.e_2;

/** Pretty-prints {"name":"PH","ports":[80,443]} through c_2 and d_2, then interns a few strings. */
public class Example {
    public static void main(String[] args) {
        StringBuilder out = new StringBuilder();
        d_2 g = new d_2(out);
        c_2 pp = new c_2();
        pp.a(g);
        pp.c(g);
        g.c("\"name\"");
        pp.e(g);
        g.c("\"PH\"");
        pp.b(g);
        g.c("\"ports\"");
        pp.e(g);
        pp.f(g);
        pp.d(g);
        g.c("80");
        pp.h(g);
        g.c("443");
        pp.a(g, 2);
        pp.b(g, 2);
        System.out.println(out);

        String first = e_2.b.a(new String("DM super"));
        String second = e_2.b.a(new String("DM super"));
        System.out.println(first + " / " + second + " : same instance " + (first == second));
        System.out.println(e_2.b.a("PH") + ", " + e_2.b.size() + " strings cached");
    }
}
