/*
 * Declares a single callback, Submit, that receives a URL string.
 */
package oxford.dictionary.american_english.view;

public interface LoginView {

    public void Submit(String URL);

}
