/*
 * Turns a Locale into a language tag for a fixed set of supported languages, or "default" for any
 * other language. getLocaleString reads the locale for the stored context and hands it to
 * getLocaleTag. getLocaleTag checks isSupported and then delegates to buildLocaleTag. Two static
 * tables, filled once when the class loads, drive every check. countriesByLanguage maps each
 * supported language to its known countries, and norwegianVariants groups "no" and "nb".
 */
package ai.belmetor.library.util;

import ai.belmetor.library.core.InstabugCore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class LocaleResolver {
    private static final Set norwegianVariants;
    /**
     * Keys are the supported language codes. Values come from getCountries, which is empty for
     * every key except pt, zh and ca.
     */
    final static Map countriesByLanguage;

    static {
        countriesByLanguage = new HashMap(){
            {
                put("en", getCountries("en"));
                put("ar", getCountries("ar"));
                put("cs", getCountries("cs"));
                put("da", getCountries("da"));
                put("de", getCountries("de"));
                put("es", getCountries("es"));
                put("fr", getCountries("fr"));
                put("it", getCountries("it"));
                put("ja", getCountries("ja"));
                put("ko", getCountries("ko"));
                put("nl", getCountries("nl"));
                put("no", getCountries("no"));
                put("pl", getCountries("pl"));
                put("pt", getCountries("pt"));
                put("ru", getCountries("ru"));
                put("sk", getCountries("sk"));
                put("sv", getCountries("sv"));
                put("tr", getCountries("tr"));
                put("zh", getCountries("zh"));
                put("fi", getCountries("fi"));
                put("az", getCountries("az"));
                put("hu", getCountries("hu"));
                put("ca", getCountries("ca"));
            }
        };

        // Membership here also counts as supported in isSupported, so "nb" passes even though only
        // "no" is a map key.
        norwegianVariants = new HashSet();
        norwegianVariants.add("no");
        norwegianVariants.add("nb");
    }

    private final Context context;

    /**
     * The first entry serves as the fallback in getFirstCountry; for example, pt yields PT before
     * BR. Languages without a case get an immutable empty list.
     */
    static List getCountries(String language){
        List countries = new ArrayList();
        switch (language){
            case "pt":
                countries.add("PT");
                countries.add("BR");
                break;
            case "zh":
                countries.add("CN");
                countries.add("TW");
                break;
            case "ca":
                countries.add("ES");
                break;
        }
        return (countries.isEmpty()) ? Collections.emptyList() : countries;
    }

    /**
     * The checks run in order: Norwegian, then languages without countries, then an exact country
     * match, else the first country. Examples: de with AT gives "de", zh with TW gives "zh-TW", pt
     * with AO gives "pt-PT", and ca with FR gives "ca-ES".
     */
    private String buildLocaleTag(String language, String country){
        if (isSupported(language) && this.isNorwegian(language)){
            return this.mapNorwegian(language);
        }
        if (isSupported(language) && this.hasNoCountries(language)){
            return language;
        }
        if (isSupported(language) && this.hasCountry(language, country)){
            return language + "-" + country;
        }
        if (isSupported(language) && !this.hasCountry(language, country)){
            return language + "-" + getFirstCountry(language);
        }
        return "default";
    }

    private String getFirstCountry(String language){
        List countries = getCountries(language);
        if (countries.size() > 0){
            return (String) countries.get(0);
        }
        return "";
    }

    /**
     * Both Norwegian codes collapse to "nb-NO" whatever the country, so "no" with any country and
     * "nb" give the same tag.
     */
    private String mapNorwegian(String language){
        if (language.equals("no") || language.equals("nb")){
            return "nb-NO";
        }
        return "default";
    }

    String getLocaleString() {
        return getLocaleTag(InstabugCore.getLocale(context));
    }

    String getLocaleTag(Locale locale) {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        if (isSupported(language)) {
            return buildLocaleTag(language, country);
        }
        return "default";
    }

    boolean hasCountry(String language, String country){
        if (!isSupported(language))
            return false;

        // "nb" is supported but is not a map key, so the lookup is null there, and that counts as
        // no match.
        List c = (List) countriesByLanguage.get(language);
        return c != null && c.contains(country);
    }

    boolean hasNoCountries(String language){
        if (!isSupported(language))
            return false;

        List c = (List) countriesByLanguage.get(language);
        // A null lookup counts as having no countries, which covers "nb".
        return c == null || c.isEmpty();
    }

    boolean isNorwegian(String language){
        return norwegianVariants.contains(language);
    }

    boolean isSupported(String language){
        return countriesByLanguage.containsKey(language) ||
                norwegianVariants.contains(language);
    }

    LocaleResolver(Context context) {
        this.context = context;
    }
}
