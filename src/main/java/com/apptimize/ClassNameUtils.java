package com.apptimize;

/**
 * Class names as the path elements hold them.
 */
final class ClassNameUtils {
    private ClassNameUtils() {
    }

    /**
     * @return the name with nested-class separators turned into dots
     */
    static String normalize(String className) {
        return className.replace('$', '.');
    }
}
