/*
 * Parsed form of one module resource, filled by ModuleLoader and read by Matcher to build and
 * index the module's grammars. Top-level patterns are split into exported and non-exported lists.
 * commands holds only top-level commands, and nested ones are reached through their subCommands.
 */
package mobi.dorvaza.core.pattern;

import java.util.ArrayList;
import java.util.HashSet;

import mobi.dorvaza.base.ResId;

//-------------------------------------------------------------------------------------------------
public class PatternSchema
{
	//---------------------------------------------------------------------------------------------
    public final String name;
    /**
     * Module resource id; it keys the module grammar and the module's command group in Matcher,
     * and it is the parentId of top-level commands.
     */
    public final ResId id;

    //---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final ArrayList<PatternSpec> patterns = new ArrayList<>();

	//---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final ArrayList<PatternSpec> exportedPatterns = new ArrayList<>();

	//---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final HashSet<String> usedPatterns = new HashSet<>();

	/** Names left unprefixed in references: the used and the exported patterns. */
    public final HashSet<String> globalNames = new HashSet<>();

	//---------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
    public final ArrayList<PatternSettings> commands = new ArrayList<>();

	//---------------------------------------------------------------------------------------------
    public PatternSchema(ResId id, String name)
    {
        this.id = id;
        this.name = name;
    }
}
