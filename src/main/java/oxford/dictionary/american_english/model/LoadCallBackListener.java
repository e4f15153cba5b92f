/*
 * Callback with start, success, error-message and exception hooks for one result.
 */
package oxford.dictionary.american_english.model;

public interface LoadCallBackListener<T> {
    void onStart();

    void onSuccess(T object);

    void onError(String message);

    void onFailure(Exception error);
}
