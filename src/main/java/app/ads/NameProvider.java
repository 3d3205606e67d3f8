package app.ads;

/**
 * The Inneractive app ids of one app, live and test.
 */
public interface NameProvider {
    String getName();

    String getTestName();
}
