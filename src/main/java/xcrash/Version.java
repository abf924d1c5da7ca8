/*
 * Holds the xCrash version string and a display form prefixed with the library name.
 */
package xcrash;

/**
 * The xCrash version.
 */
class Version {
    /* major.minor.patch */
    static final String version = "3.1.0";
    static final String fullVersion = "xCrash " + version;

    private Version() {
    }
}
