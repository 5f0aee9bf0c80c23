package ch.dunes.model;

/**
 * The ISO 3166 countries, by two-letter code and name.
 */
public class Iso3166CountryList
{
    public ISO3166Element[] getElementArray()
    {
        return new ISO3166Element[0];
    }

    /**
     * One country.
     */
    public static class ISO3166Element
    {
        private final String code;

        private final String name;

        public ISO3166Element(String code, String name)
        {
            this.code = code;
            this.name = name;
        }

        public String getCode()
        {
            return code;
        }

        public String getName()
        {
            return name;
        }
    }
}
