/*
 * Holds one translation reply as six strings: a result status, the source and translated text, an
 * id, a slug and a directory URL. The no-argument constructor leaves every field null, while the
 * six-argument one fills them in the order given. TranslateActivity compares the result with
 * "success" to decide whether to show the translated text, and keeps the whole object for later
 * audio playback.
 */
package oxford.dictionary.american_english.translate;

import java.io.Serializable;

public class Trans implements Serializable {
    public Trans(){

    }
    public Trans(String result, String original_text, String translated_text, String translation_id, String uri_slug, String seo_directory_url) {
        this.result = result;
        this.original_text = original_text;
        this.translated_text = translated_text;
        this.translation_id = translation_id;
        this.uri_slug = uri_slug;
        this.seo_directory_url = seo_directory_url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOriginal_text() {
        return original_text;
    }

    public void setOriginal_text(String original_text) {
        this.original_text = original_text;
    }

    public String getTranslated_text() {
        return translated_text;
    }

    public void setTranslated_text(String translated_text) {
        this.translated_text = translated_text;
    }

    public String getTranslation_id() {
        return translation_id;
    }

    public void setTranslation_id(String translation_id) {
        this.translation_id = translation_id;
    }

    public String getUri_slug() {
        return uri_slug;
    }

    public void setUri_slug(String uri_slug) {
        this.uri_slug = uri_slug;
    }

    public String getSeo_directory_url() {
        return seo_directory_url;
    }

    public void setSeo_directory_url(String seo_directory_url) {
        this.seo_directory_url = seo_directory_url;
    }

    /**
     * Package-private, so code in this package can read or set these fields directly as well as
     * through the accessors.
     */
    String result;
    String original_text;
    String translated_text;
    String translation_id;
    String uri_slug;
    String seo_directory_url;
}
