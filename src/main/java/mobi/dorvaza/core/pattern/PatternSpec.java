/*
 * One pattern element with the attributes read by ModuleLoader, and its nested patterns in
 * children, which Matcher adds before the pattern itself. global is set by ModuleLoader after
 * construction and stays false for nested patterns.
 */
package mobi.dorvaza.core.pattern;

import java.util.ArrayList;

import mobi.dorvaza.base.ResId;

//-------------------------------------------------------------------------------------------------
public class PatternSpec
{
    //---------------------------------------------------------------------------------------------
    public final ArrayList<PatternSpec> children = new ArrayList<>();

    //---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final boolean exported;
    public final String name;
    /**
     * A negative id from ModuleLoader's shared counter, so no two patterns in the process share
     * one.
     */
    public final ResId id;
    public final String value;
    public final String uri;
    /** The module the pattern comes from. */
    public final ResId origin;
    /** Top-level patterns keep their names unprefixed; nested ones are prefixed. */
    public boolean global;

    //---------------------------------------------------------------------------------------------
    public PatternSpec(ResId id, String name, String value, String uri, boolean exported)
    {
        this.id = id;
        this.name = name;
        this.value = value;
        this.uri = uri;
        // exported comes from android:exported and defaults to false; Matcher registers an
        // exported pattern's name so that other modules can use it.
        this.exported = exported;
        this.origin = id;
    }
}
