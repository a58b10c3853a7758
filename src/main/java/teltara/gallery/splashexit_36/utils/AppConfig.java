package teltara.gallery.splashexit_36.utils;

/**
 * Where the app catalog is fetched from. Splash_Activity1 requests
 * catalogBaseUrl + "splash_36/" + splashPath.
 */
public class AppConfig {

    /**
     * Base address of the catalog, ending in "/". Taken from the system property
     * "teltara.catalog.url" when set; a run or test may also assign it before the splash starts
     * (e.g. to CatalogServer's getBaseUrl()).
     */
    public static String catalogBaseUrl = System.getProperty("teltara.catalog.url", "http://localhost:8080/");

    /** The catalog's path under "splash_36/". */
    public static String splashPath = "apps";
}
