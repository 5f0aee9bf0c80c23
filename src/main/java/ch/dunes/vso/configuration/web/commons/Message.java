/*
 * An immutable message: the page reads its text and level name, and toString joins the two, e.g.
 * "warning: " followed by the text.
 */
package ch.dunes.vso.configuration.web.commons;

import java.io.Serializable;

/**
 * One message shown at the top of a page, with its severity.
 */
public class Message implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The constructor takes any int, and only these four values have names.
     */
    public static final int ERROR = 1;

    public static final int WARNING = 2;

    public static final int NOTICE = 3;

    public static final int INFO = 4;

    private final int level;

    private final String text;

    public Message(int level, String text)
    {
        this.level = level;
        this.text = text;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * The severity as a lower-case word, used as the CSS class of the message.
     */
    public String getLevelName()
    {
        switch (level)
        {
            case ERROR:
                return "error";
            case WARNING:
                return "warning";
            case NOTICE:
                return "notice";
            // INFO and every value outside 1 to 3 land here, so an unknown level shows as info.
            default:
                return "info";
        }
    }

    public String getText()
    {
        return text;
    }

    @Override
    public String toString()
    {
        return getLevelName() + ": " + text;
    }
}
