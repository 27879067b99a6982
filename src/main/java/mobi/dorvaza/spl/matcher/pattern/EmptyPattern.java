/*
 * Declares a class with no fields, constructors or methods.
 */
package mobi.dorvaza.spl.matcher.pattern;

public class EmptyPattern {
}
