package app.api;

/**
 * JSON feed endpoints. ApiServices creates it with the other services; it declares no calls yet.
 */
public interface FeedApi {
}
