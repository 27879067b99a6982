/*
 * Loads pattern modules from XML resources, builds one Grammar per module plus one per command
 * that has sub-commands, and indexes them by id for lookup. addModule runs ModuleLoader, then
 * buildModule and indexModule. buildModule resolves each uses-pattern name through patternsByName,
 * which earlier modules fill when they export patterns, so a module must be loaded after any
 * module whose exported patterns it uses. Removal drops the id-keyed entries of one module or of a
 * whole package.
 */
package mobi.dorvaza.core.pattern;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mobi.dorvaza.base.ResId;
import mobi.dorvaza.core.searcher.SearcherManager;
import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.spl.matcher.impl.Grammar;

//-------------------------------------------------------------------------------------------------
// Module registry loads modules, scans them for patterns and indexes them for later retrieval
public class Matcher
{
	//---------------------------------------------------------------------------------------------
	private final HashMap<String, Grammar> patternsByName = new HashMap<>();
    /**
     * Maps a module id to the module's full grammar: included tokens, its own patterns and every
     * top-level command rule. The map above, patternsByName, sends each exported pattern name to
     * the grammar of the module that exported it.
     */
    private final HashMap<ResId, Grammar> patternsById = new HashMap<>();
    /**
     * Maps a command id to a grammar that holds only the rules of that command's direct
     * sub-commands. Only commands with sub-commands get an entry.
     */
    private final HashMap<ResId, Grammar> commandPatterns = new HashMap<>();
	/**
	 * Maps a module or command id to the group of its direct commands, again only where that list
	 * is non-empty.
	 */
	private final HashMap<ResId, PatternGroup> commandGroups = new HashMap<>();
	
	//---------------------------------------------------------------------------------------------
	private final String packageName;
	private final Context context;
    private SearcherManager resolver;

	//---------------------------------------------------------------------------------------------
	private boolean allowPartial = true;
	private boolean allowWildcard = false;
	/**
	 * These options are passed to every Grammar built in this registry; without strict order the
	 * grammar skips the punctuation words of the input.
	 */
	private boolean strictOrder = false;

    //---------------------------------------------------------------------------------------------
    long loadTime = 0;

	//---------------------------------------------------------------------------------------------
	public Matcher(Context context, SearcherManager resolver)
	{
		this.context = context;
		this.packageName = context.getPackageName();
        this.resolver = resolver;
	}

    //---------------------------------------------------------------------------------------------
    public PatternGroup addModule(ResId resId) throws PackageManager.NameNotFoundException
    {
        PatternGroup group = findModule(resId);
        if (group == null) {
            String packageName = resId.getPackageName();
            // A module in another package needs that package's context to read its resources;
            // createPackageContext throws NameNotFoundException if the package is not installed.
            Context moduleContext = (packageName.equals(this.packageName))
                    ? this.context
                    : this.context.createPackageContext(packageName, 0);
            // loadModule returns null for a module without commands, because indexModule adds no
            // group for it. findModule then cannot find that module, so a later addModule loads it
            // again.
            group = loadModule(moduleContext.getResources(), resId);
        }
        return group;
    }

	//---------------------------------------------------------------------------------------------
	public PatternGroup findModule(ResId resId)
	{
		return commandGroups.get(resId);
	}

	//---------------------------------------------------------------------------------------------
	public PatternGroup getSearcher(ResId resId)
	{
		// A module without commands, or not loaded yet, offers no samples.
		PatternGroup group = findModule(resId);
		return group != null ? group : new PatternGroup(resId, new ArrayList<PatternSettings>());
	}

	//---------------------------------------------------------------------------------------------
	public Grammar getGrammar(ResId resId)
	{
		// A command with sub-commands resolves to its own grammar; any other id, such as a module
		// id, falls back to the module grammars.
		Grammar grammar = commandPatterns.get(resId);
		return grammar != null ? grammar : patternsById.get(resId);
	}

	//---------------------------------------------------------------------------------------------
	private PatternGroup loadModule(Resources resources, ResId resId)
	{
        long load = System.currentTimeMillis();
		PatternSchema schema = ModuleLoader.load(resources, resId);
        long parse = System.currentTimeMillis() - load + 0;
		// parse covers ModuleLoader.load only, load minus parse covers building and indexing, and
		// loadTime adds up across all modules.
		buildModule(schema);
		indexModule(schema);
        load = System.currentTimeMillis() - load + 0;
        loadTime += load;
        CoreLog.error("load module "+schema.name+" took for loading "+parse+", for building "+(load-parse)+", summary time "+loadTime);
		return commandGroups.get(resId);
	}

	//---------------------------------------------------------------------------------------------
	private void indexModule(PatternSchema schema)
	{
		if (!schema.commands.isEmpty()) {
			commandGroups.put(schema.id, new PatternGroup(schema.id, schema.commands));
			for (PatternSettings command : schema.commands) {
				indexCommand(command);
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	private void indexCommand(PatternSettings command)
	{
		// Recursion gives a group to every nested command that has its own sub-commands.
		if (!command.subCommands.isEmpty()) {
			commandGroups.put(command.id, new PatternGroup(command.id, command.subCommands));
			for (PatternSettings subCommand : command.subCommands) {
				indexCommand(subCommand);
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	private void buildModule(PatternSchema schema)
	{
		// Create module pattern
		Grammar target = new Grammar(allowPartial, allowWildcard, !strictOrder);
        PatternBuilder factory = new PatternBuilder(this.context, schema, resolver);
		// Include used patterns from other modules
        HashSet<Grammar> used = new HashSet<>();
		for (String usedPatternUrl : schema.usedPatterns) {
			Grammar usedPattern = patternsByName.get(usedPatternUrl);
			if (usedPattern == null) {
				// Thrown when no loaded module has exported that name; the exception stops this
				// module from being built.
				throw new IllegalStateException("try to uses unknown pattern " + usedPatternUrl);
			}

            used.add(usedPattern);
		}
        for (Grammar usedPattern : used) {
            target.includeTokens(usedPattern);
        }

		// Add own global patterns
		addPatterns(schema.patterns, target, factory, schema);
		addPatterns(schema.exportedPatterns, target, factory, schema);

		// Add all command rules to the target pattern
		for (PatternSettings command : schema.commands) {
			for (PatternSpec pattern : command.patterns) {
				// Every top-level command pattern becomes a rule of the module grammar;
				// sub-command patterns go only into the command grammars.
				target.addRule(factory.buildPattern(pattern, command));
			}
		}
		// Build command patterns
		HashMap<ResId, Grammar> commandPatterns = buildCommandPatterns(schema, target, factory);

		patternsById.put(schema.id, target);
		// patternsById gets the module grammar only after every rule has been built.
		this.commandPatterns.putAll(commandPatterns);
	}

	//---------------------------------------------------------------------------------------------
	private void addPatterns(ArrayList<PatternSpec> allPatterns, Grammar target, PatternBuilder factory, PatternSchema schema)
	{
		for (PatternSpec pattern : allPatterns) {
			// Patterns could include inside custom tokens so include child grammars here before
			addPatterns(pattern.children, target, factory, schema);
			target.addToken(factory.buildTokens(pattern));

			if (pattern.exported) {
				// The exported name points at the whole module grammar, not at a grammar for this
				// pattern alone. A later module that exports the same name replaces the earlier
				// entry.
				patternsByName.put(pattern.name, target);
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	private HashMap<ResId, Grammar> buildCommandPatterns(PatternSchema schema, Grammar target, PatternBuilder factory)
	{
        HashMap<ResId, Grammar> commandPatterns = new HashMap<>();

        for (PatternSettings command : schema.commands) {
            buildCommandPattern(command, target, commandPatterns, factory);
        }

        return commandPatterns;
	}

	//---------------------------------------------------------------------------------------------
	private void buildCommandPattern(PatternSettings command, Grammar target,  HashMap<ResId, Grammar> commandPatterns, PatternBuilder factory)
	{
        if (!command.subCommands.isEmpty()) {
            // The command grammar shares the module's tokens but holds only its sub-commands'
            // rules, so matching in it is limited to those sub-commands.
            Grammar subPattern = new Grammar(allowPartial, allowWildcard, !strictOrder);

            subPattern.includeTokens(target);
            for (PatternSettings subCommand : command.subCommands) {
                for (PatternSpec subPatternSpec : subCommand.patterns) {
                    subPattern.addRule(factory.buildPattern(subPatternSpec, subCommand));
                }
            }

            commandPatterns.put(command.id, subPattern);

            // Recursion gives each deeper command with sub-commands its own grammar, and all of
            // them share the module's tokens.
            for (PatternSettings subCommand : command.subCommands) {
                buildCommandPattern(subCommand, target, commandPatterns, factory);
            }
        }
	}

	//---------------------------------------------------------------------------------------------
	public void removeModule(ResId resId)
	{
        // Only entries keyed by this exact id are removed; patternsByName is left as it is.
        patternsById.remove(resId);
		commandPatterns.remove(resId);
        commandGroups.remove(resId);
	}

	//---------------------------------------------------------------------------------------------
	public void removePackage(String packageName)
	{
        // Removing through the iterator avoids ConcurrentModificationException while each map's
        // keys are scanned.
        Iterator<ResId> it = patternsById.keySet().iterator();
        while (it.hasNext()) {
            ResId resId = it.next();
            if (resId.getPackageName().equals(packageName)) {
                it.remove();
            }
        }

		it = commandPatterns.keySet().iterator();
		while (it.hasNext()) {
			ResId resId = it.next();
			if (resId.getPackageName().equals(packageName)) {
				it.remove();
			}
		}

		it = commandGroups.keySet().iterator();
		while (it.hasNext()) {
			ResId resId = it.next();
			if (resId.getPackageName().equals(packageName)) {
				it.remove();
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	public Grammar compile(ArrayList<ResId> resIds)
	{
		// A single id returns the stored module grammar itself, or null if that module is not
		// loaded. Several ids are merged into a new grammar, and an empty list gives an empty
		// grammar.
		if (resIds.size() == 1) {
			return patternsById.get(resIds.get(0));
		}

        Grammar pattern = new Grammar(allowPartial, allowWildcard, !strictOrder);
        for (ResId resId : resIds) {
            pattern.merge(patternsById.get(resId));
        }

		return pattern;
	}
}
