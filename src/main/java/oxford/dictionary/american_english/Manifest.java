/*
 * Holds one permission name as a public string constant inside a nested permission class.
 */
package oxford.dictionary.american_english;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="oxford.dictionary.american_english.permission.C2D_MESSAGE";
    }
}
