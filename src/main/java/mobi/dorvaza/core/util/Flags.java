/*
 * Tests the 0x1 and 0x10 bits of a Scope's getFlags(); a null scope gives false, and flags 0x11
 * pass both tests.
 */
package mobi.dorvaza.core.util;

import mobi.dorvaza.base.Scope;

public class Flags {
    public static boolean hasFlagOne(Scope scope) {
        return hasFlag(scope, 0x00001);
    }

    public static boolean hasFlagSixteen(Scope scope) {
        return hasFlag(scope, 0x00010);
    }

    private static boolean hasFlag(Scope scope, int mask) {
        return scope != null && (scope.getFlags() & mask) != 0;
    }
}
