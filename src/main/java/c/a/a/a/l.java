package c.a.a.a;

/**
 * Writes the white space and separators of JSON output to a generator: the calls come as the
 * generator opens, fills and closes each object and array.
 */
public interface l
{
    /** Opens an object. */
    public void a(d_2 g);

    /** Closes an array that held nrOfValues values. */
    public void a(d_2 g, int nrOfValues);

    /** Separates two entries of an object. */
    public void b(d_2 g);

    /** Closes an object that held nrOfValues entries. */
    public void b(d_2 g, int nrOfValues);

    /** Comes before the first entry of an object. */
    public void c(d_2 g);

    /** Comes before the first value of an array. */
    public void d(d_2 g);

    /** Separates an entry's name from its value. */
    public void e(d_2 g);

    /** Opens an array. */
    public void f(d_2 g);

    /** Separates two root values. */
    public void g(d_2 g);

    /** Separates two values of an array. */
    public void h(d_2 g);
}
