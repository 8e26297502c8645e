package c.a.a.a.s;

import java.util.LinkedHashMap;
import java.util.Map;

public final class e_2
    extends LinkedHashMap<String,String>
{
    public final static e_2 b = new e_2();

    private e_2()
    {
        // Access order plus the cap in removeEldestEntry evicts the least recently looked-up
        // string first.
        super(100, 0.8f, true);
    }

    /**
     * A null input throws at intern().
     */
    public synchronized String a(String input)
    {
        String result = get(input);
        if (result != null) {
            return result;
        }
        result = input.intern();
        put(result, result);
        return result;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String,String> eldest) {
        return size() > 100;
    }
}
