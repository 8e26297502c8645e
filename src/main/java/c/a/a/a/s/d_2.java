package c.a.a.a.s;

/**
 * Marker interface parameterized by the implementing type.
 */
public interface d_2<T>
{
}
