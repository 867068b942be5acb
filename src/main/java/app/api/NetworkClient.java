/*
 * Contract for setting the base URL, building Retrofit and cancelling in-flight calls.
 */
package app.api;

public interface NetworkClient {
    void loadBaseUrl();
    void initRetrofit(String baseUrl);
    void setBaseUrl(String baseUrl);
    void cancelAll();
}
