/*
 * Builds the list afresh on each call: it takes the two-letter codes the Java runtime knows, names
 * each one through a country-only Locale shown in English, and then sorts the array by that name.
 * The nested element is an immutable pair of code and name.
 */
package ch.dunes.model;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * The ISO 3166 countries, by two-letter code and English name (as the Java runtime knows them),
 * sorted by name.
 */
public class Iso3166CountryList
{
    public ISO3166Element[] getElementArray()
    {
        String[] codes = Locale.getISOCountries();
        ISO3166Element[] elements = new ISO3166Element[codes.length];
        for (int i = 0; i < codes.length; i++)
        {
            // A Locale with an empty language and only the country makes getDisplayCountry return
            // just the country name, in English whatever the default locale is.
            elements[i] = new ISO3166Element(codes[i], new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH));
        }
        Arrays.sort(elements, new Comparator<ISO3166Element>()
        {
            public int compare(ISO3166Element a, ISO3166Element b)
            {
                // String.compareTo orders by character value, so capitals sort before lower case
                // and accented letters are not placed by alphabet rules.
                return a.getName().compareTo(b.getName());
            }
        });
        return elements;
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
