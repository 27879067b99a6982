/*
 * One command element of a module, with its patterns, samples and nested commands. Matcher adds
 * its patterns as rules to the module grammar, or to the parent's command grammar when it is a
 * sub-command.
 */
package mobi.dorvaza.core.pattern;

import java.util.ArrayList;

import mobi.dorvaza.base.ResId;

//-------------------------------------------------------------------------------------------------
public class PatternSettings
{
    //---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final ArrayList<PatternSpec> patterns = new ArrayList<>();

    //---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final ArrayList<PatternSettings> subCommands = new ArrayList<>();

    //---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final ArrayList<String> samples = new ArrayList<>();

    //---------------------------------------------------------------------------------------------
    public final ResId parentId;
    /**
     * id pairs the module's package with the command's android:id resource, or with 0 when that
     * attribute is absent. parentId is the module id for a top-level command and otherwise the
     * enclosing command's id.
     */
    public final ResId id;

    //---------------------------------------------------------------------------------------------
    public PatternSettings(ResId parentId, ResId id)
    {
        this.parentId = parentId;
        this.id = id;
    }
}
