/*
 * Callers add one text per broken rule before throwing. getViolations returns the live list in the
 * order the texts were added, duplicates included.
 */
package ch.dunes.vso.configuration.web.actions.general;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a password breaks one or more strength rules; it carries the text of each.
 */
public class WeakPasswordException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final List<String> violations = new ArrayList<String>();

    public WeakPasswordException()
    {
        super("Weak password");
    }

    public void addViolation(String violation)
    {
        violations.add(violation);
    }

    public List<String> getViolations()
    {
        return violations;
    }
}
