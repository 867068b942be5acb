package app.api;

/**
 * JSON user endpoints. ApiServices creates it with the other services; it declares no calls yet.
 */
public interface UsersApi {
}
