/*
 * The callee sets the public field and the caller reads it back; it is null until set.
 */
package ch.dunes.util;

/**
 * A box through which a method hands a value back to its caller.
 */
public class Holder<T>
{
    public T value;
}
