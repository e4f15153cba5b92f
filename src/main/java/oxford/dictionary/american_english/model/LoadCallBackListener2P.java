/*
 * The same four-hook callback, except that success carries two results at once.
 */
package oxford.dictionary.american_english.model;

public interface LoadCallBackListener2P<T, E> {
    void onStart();

    void onSuccess(T object, E object2);

    void onError(String message);

    void onFailure(Exception error);
}
