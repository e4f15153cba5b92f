/*
 * Two-way callback: one result on success, or an object of the same type when the network fails.
 */
package oxford.dictionary.american_english.model;

public interface LoadCallBackListenerOut<T>
{
    void onSuccess(T object);
    void onErrorNoNetwork(T type);
}
