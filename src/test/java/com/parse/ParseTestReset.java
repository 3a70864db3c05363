package com.parse;

/**
 * Parse keeps its set-up in static fields, which outlive the Application that Robolectric makes
 * for each test: the tests undo it so that the next Application can initialize Parse again. The
 * eventually queue was made before a test could grant ACCESS_NETWORK_STATE, so it holds no
 * connectivity listener to take off, and is dropped as it is.
 */
public class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
