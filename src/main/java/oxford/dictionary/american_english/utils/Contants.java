/*
 * Holds the app-wide string constants: one cipher key and the server endpoints, each endpoint
 * built by appending a path name to a single host prefix.
 */
package oxford.dictionary.american_english.utils;

/**
 * The key of the asset database's encrypted columns and the app's API endpoints.
 */
public class Contants {
    public static final String KEY_CIPHER = "aE7kQ2mZp9Lx4Rt8Vw1Nc6Hy3Bd5Gf0J";

    /**
     * Ends with a slash, so plain concatenation gives every endpoint below; changing this value
     * moves all ten of them together.
     */
    public static final String API_HOST = "http://api.example/api/";
    public static final String API_CHECK_VERSION = API_HOST + "check-version";
    public static final String API_MORE_APP = API_HOST + "more-app";
    public static final String API_WORD_HOME = API_HOST + "word-home";
    public static final String API_WORD_DETAIL = API_HOST + "word-detail";
    public static final String API_WORD_DETAIL_OXFORD = API_HOST + "word-detail-oxford";
    public static final String API_CULTURE_DETAIL = API_HOST + "culture-detail";
    public static final String API_COLLOCATIONS_DETAIL = API_HOST + "collocations-detail";
    public static final String API_THESAURUS_WORD_DETAIL = API_HOST + "thesaurus-word-detail";
    public static final String API_TRANSLATE = API_HOST + "translate";
    public static final String API_TRANSLATE_MP3 = API_HOST + "translate-mp3";
}
