/*
 * Tracks the scopes registered with the dispatcher's matcher, each scope being a component paired
 * with a module resource, and keeps a compiled grammar in step with them. addModules resolves a
 * resource in the agent's package, either a single xml module or an array of module ids, and
 * registers a scope for each. prepare recompiles the grammar only when the set of module ids has
 * changed since the last compile. match runs that grammar and maps the matched schema back to its
 * scope, so prepare must run after scopes change and before match.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Scope;
import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.core.pattern.PatternRequest;
import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

/** Internal proxy class used by request dispatcher to keep track of registered modules. */
class ModuleRegistry
{
    final Dispatcher owner;

    private Grammar matcher;
    private ArrayList<ResId> resolvedIds;

    final ArrayList<Scope> scopes;

    ModuleRegistry(Dispatcher owner)
    {
        this.owner = owner;
        this.scopes = new ArrayList<Scope>();
        this.resolvedIds = new ArrayList<ResId>();
    }

    final void prepare()
    {
        // When the dispatcher is stopped, compilation is skipped and the old grammar and ids are
        // kept.
        if (owner.isStopped()) return;

        final ArrayList<ResId> currentResIds = new ArrayList<ResId>(scopes.size());
        for (Scope scope : scopes) currentResIds.add(scope.getResId());
        // The ids are compared as sets, using size plus containment both ways. For example, [A,B]
        // against [B,A] counts as unchanged and is not recompiled, while [A,A] against [A,B]
        // differs.
        if (resolvedIds.size() != currentResIds.size() ||
                !resolvedIds.containsAll(currentResIds) ||
                !currentResIds.containsAll(resolvedIds))
        {
            long start = System.currentTimeMillis();
            // resolvedIds is replaced before compiling, so the grammar is built from exactly the
            // ids compared above.
            resolvedIds = currentResIds;
            matcher = owner.matcher.compile(resolvedIds);
            matcher.build();

            if (!owner.isStopped())
            {
                long end = System.currentTimeMillis();
                CoreLog.error("Preparation took " + (end - start));
            }
        }
    }

    final void addModules(ComponentName component, ResId resId)
            throws PackageManager.NameNotFoundException
    {
        // A matching component and resource pair returns before any package context is created.
        for (Scope scope : scopes)
        {
            if (scope.getComponent().equals(component) &&
                    scope.getResId().equals(resId))
            {
                return;
            }
        }

        String packageName = component.getPackageName();
        // Resources in the dispatcher's own package use its context directly. Other packages need
        // a package context, and createPackageContext throws NameNotFoundException if the package
        // is missing.
        Context context = packageName.equals(owner.getHost())
                ? owner.context : owner.context.createPackageContext(packageName, 0);
        Resources resources = context.getResources();

        int resource = resId.getResourceId();
        String type = resources.getResourceTypeName(resource);
        // Resource types other than xml and array are ignored without any log.
        if (type.equals("xml"))
        {
            addScope(new Scope(component, resId, 0));
        }
        else if (type.equals("array"))
        {
            TypedArray array = resources.obtainTypedArray(resource);
            if (array.length() == 0)
            {
                CoreLog.traceFormat("Agent %s module array empty", component.flattenToShortString());
            }
            for (int i = 0; i < array.length(); ++i)
            {
                int moduleId = array.getResourceId(i, 0);
                // getResourceId returns the default 0 for entries that are not resource
                // references, and those entries are skipped.
                if (moduleId == 0)
                {
                    CoreLog.traceFormat("Agent %s has unknown resource in modules array",
                            component.flattenToShortString());
                    continue;
                }
                ResId moduleRes = new ResId(packageName, moduleId);
                addScope(new Scope(component, moduleRes, 0));
            }
            array.recycle();
        }
    }

    private void addScope(Scope scope)
            throws PackageManager.NameNotFoundException
    {
        // The matcher is told about the module before the scope is stored, so if addModule throws,
        // the scope list stays unchanged.
        owner.matcher.addModule(scope.getResId());
        scopes.add(scope);
    }

    void removeScopesForPackage(String packageName)
    {
        Iterator<Scope> iterator = scopes.iterator();
        while (iterator.hasNext())
        {
            Scope scope = iterator.next();
            String scopePackage = scope.getComponent().getPackageName();
            if (scopePackage.equals(packageName)) iterator.remove();
        }
    }

    public void removeScopes(ComponentName component)
    {
        Iterator<Scope> iterator = scopes.iterator();
        while (iterator.hasNext())
        {
            Scope scope = iterator.next();
            if (scope.getComponent().equals(component))
            {
                owner.matcher.removeModule(scope.getResId());
                iterator.remove();
            }
        }
    }

    final List<PendingCall> match(long matchUid, InputContext input, Markup markup)
    {
        MatchResult result = owner.matchGrammar(matchUid, input, markup, matcher);
        // When nothing matched, null is returned rather than an empty list.
        if (result == null) return null;

        PatternRequest request = (PatternRequest) result.value;
        ResId schemaId = request.schema.id;

        Scope contextScope = null;
        for (Scope scope : scopes)
        {
            if (scope.getResId().equals(schemaId))
            {
                contextScope = scope;
                break;
            }
        }

        // The schema id is expected to belong to a registered scope; otherwise an AssertionError
        // is thrown instead of returning null.
        if (contextScope == null)
        {
            throw new AssertionError("Cannot find scope for after successful match");
        }

        return owner.createMatches(matchUid, input, contextScope, result, 0);
    }
}
