package ch.dunes.util;

/**
 * A box through which a method hands a value back to its caller.
 */
public class Holder<T>
{
    public T value;

    public Holder()
    {
    }

    public Holder(T value)
    {
        this.value = value;
    }
}
