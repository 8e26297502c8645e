package c.a.a.a;

/**
 * A separator written as is between root values.
 */
public interface m
{
    /**
     * The text of the separator.
     */
    public String a();
}
