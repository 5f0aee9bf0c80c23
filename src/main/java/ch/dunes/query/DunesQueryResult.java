/*
 * Wraps one mutable list of found objects, and callers fill and read that same list through
 * getElements.
 */
package ch.dunes.query;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements a query found.
 */
public class DunesQueryResult
{
    private final List<Object> elements = new ArrayList<Object>();

    public List<Object> getElements()
    {
        return elements;
    }
}
