package app.tvguide;

/**
 * Base of the API answers whose arrival aligns the clock with the server time (ApiCall).
 */
public abstract class ApiModel {
}
