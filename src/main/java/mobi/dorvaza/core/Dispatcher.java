/*
 * Routes input, requests and responses for one assist URI to modules supplied by the host package
 * and by agent services. Public methods post Message objects either to a main-looper handler or to
 * a matcher handler created in start, and the shared MessageDispatcher callback handles them on
 * that looper. Agents found through a COMMAND intent query are grouped into ModuleRegistry entries
 * keyed by negated priority. Input is matched against the resolved scope, then the current scope,
 * then those registries in order, and each match becomes a PendingCall. start must come before
 * every method that posts to the handler; stop ends that phase.
 */
package mobi.dorvaza.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.dorvaza.util.HandlerFactory;
import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Scope;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.LocaleUtils;
import mobi.dorvaza.base.content.LocalizedContext;
import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.core.util.Flags;
import mobi.dorvaza.core.pattern.Matcher;
import mobi.dorvaza.core.pattern.PatternBuilder;
import mobi.dorvaza.core.pattern.PatternRequest;
import mobi.dorvaza.core.searcher.SearcherManager;
import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntry;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntryMap;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

public final class Dispatcher {

    /**
     * Matching parameters passed to every MarkupParser.matchMarkup call; holds only "lang", set
     * once in the constructor from the locale-wrapped context.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    /**
     * Source of request IDs shared by inputs and requests: the first call yields "1", then "2",
     * and so on; being atomic, concurrent posting threads get distinct values.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    private final Uri uri;
    final Context context;
    final Matcher matcher;
    final ResponseStore cache;
    /**
     * Set only by loadExportedModules when the host declares CANCEL_MODULE, and null otherwise;
     * searchInto searches it for a response scope with flag one.
     */
    ResId cancelModule;
    ResId failModule;
    private final Session session;
    private final ResponseHandler sessionListener;
    private final BroadcastReceiver inputReceiver;
    private final BroadcastReceiver packageReceiver;
    private final AgentManager launcher;
    private final SearcherManager connectivity;
    private final ArrayList<ComponentBundleSource> bundleSources;
    private final MessageDispatcher messageDispatcher;
    private final PackageManager packageManager;
    private final Looper looper;
    /**
     * Keyed by negated agent priority; SparseArray keeps keys ascending, so iteration visits the
     * highest priority first, e.g. priorities 999 and 0 give keys -999 then 0.
     */
    private final SparseArray<ModuleRegistry> registries;
    /**
     * Matcher-looper handler; it is null before start and again right after stop, which is exactly
     * what isStarted and isStopped test.
     */
    private Handler handler;
    /**
     * Bound to the main looper from construction; responses, requests, inputs and matched calls
     * are posted here, while matching itself runs on handler.
     */
    private Handler dispatchHandler;
    private ResultListener listener;
    private MatchListener stateListener;

    public Dispatcher(Context context, Uri uri, Handler handler) {
        // A null handler yields a null looper, so start later creates a dedicated "matcher" looper
        // instead.
        this(context, uri, handler != null ? handler.getLooper() : null);
    }

    public Dispatcher(Context context, Uri uri, Looper looper) {
        this.registries = new SparseArray<ModuleRegistry>();
        this.cache = new ResponseStore();
        this.sessionListener = new ResponseHandler(this);
        this.inputReceiver = new IntentReceiver(sessionListener);
        this.packageReceiver = new PackageChangeReceiver(this);
        this.bundleSources = new ArrayList<ComponentBundleSource>();
        this.messageDispatcher = new MessageDispatcher(this);
        // Both handlers use messageDispatcher as their Handler.Callback, so a message code means
        // the same on either looper.
        this.dispatchHandler = new Handler(Looper.getMainLooper(), messageDispatcher);

        // A null uri is replaced by one built from the context's package name and locale; the
        // context is then wrapped with the locale that URI carries, which getLocale and the "lang"
        // parameter read.
        this.uri = resolveUri(context, uri);
        this.context = LocalizedContext.wrapWithLocale(context,
                AssistUris.getLocale(this.uri));
        this.session = new Session(sessionListener, this.uri);
        this.launcher = new AgentManager(context, session);
        this.connectivity = new SearcherManager(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        this.matcher = new Matcher(this.context, connectivity);
        this.packageManager = context.getPackageManager();
        this.looper = looper;
        params.put("lang",
                getLocale().getLanguage());
    }

    public Uri getUri() {
        return uri;
    }

    final Locale getLocale() {
        // Reads from the wrapped context, so it gives the locale set from the URI in the
        // constructor.
        return context.getResources().getConfiguration().locale;
    }

    public Session getSession() {
        return session;
    }

    public ClassLoader getClassLoader() {
        return context.getClassLoader();
    }

    void openVariable(ConditionVariable variable) {
        // Opening the variable releases any thread blocked on it, such as the caller of search.
        variable.open();
    }

    /**
     * Starts the matcher thread and listens for package changes.
     */
    public Dispatcher start() {
        // Throws IllegalStateException once handler is non-null, so packageReceiver is never
        // registered twice.
        checkStarted(false);
        // Uses the looper passed to the constructor if any; otherwise a new looper from
        // HandlerFactory, which stopDispatching later quits.
        Looper looper = this.looper != null ? this.looper
                : HandlerFactory.create("matcher");
        this.handler = new Handler(looper, messageDispatcher);
        // This first message is queued ahead of anything posted later, so messageDispatcher sees
        // it before any other work on this looper.
        Message.obtain(handler, 256).sendToTarget();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // Package add, remove and change broadcasts reach packageReceiver from now until stop
        // unregisters it.
        context.registerReceiver(packageReceiver, filter, null, null);
        return this;
    }

    /**
     * Has no started check, so it works before or after start; release unregisters this receiver
     * and so depends on this call.
     */
    public Dispatcher startReceivingInput() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.dorvaza.intent.action.PROCESS_INPUT");
        filter.addAction("mobi.dorvaza.intent.action.PROCESS_REQUEST");
        filter.addDataScheme("assist");
        // getPortString gives null when the URI has no port, and the filter then matches the host
        // on any port.
        filter.addDataAuthority(getHost(), getPortString());
        context.registerReceiver(inputReceiver, filter, null, null);
        return this;
    }

    /**
     * Loads the exported modules of the host package unless stopped.
     */
    final void startDispatching() {
        CoreLog.traceFormat("Starting dispatching for %s", uri);
        if (isStopped()) {
            return;
        }
        loadExportedModules();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public Dispatcher addBundleSource(ComponentBundleSource source) {
        // Synchronized on the list because mergeExtras iterates it under the same lock, possibly
        // from another thread.
        synchronized (bundleSources) {
            bundleSources.add(source);
            return this;
        }
    }

    /**
     * Blocks the calling thread until the matcher looper has run the search; the caller must not
     * be on that looper's thread, where the block could never be released.
     */
    public List<SearchResult> search(Uri uri) {
        checkStarted(true);
        ArrayList<SearchResult> results = new ArrayList<SearchResult>();
        Message.obtain(handler, 8192,
                Pair.<Uri, ArrayList<SearchResult>>create(uri, results))
                .sendToTarget();
        // make sure a message was handled and the results are collected
        ConditionVariable variable = new ConditionVariable();
        // A looper runs messages in posting order, so whatever this message does happens after the
        // search message posted just before it.
        Message.obtain(handler, 0, variable).sendToTarget();
        variable.block();
        return results;
    }

    void handleSearch(Pair<Uri, ArrayList<SearchResult>> pair) {
        searchInto(pair.first, pair.second);
    }

    private void searchInto(Uri uri, ArrayList<SearchResult> results) {
        int i, size;
        // When AssistUris.isValid rejects the URI, cached scopes for it are searched first: the
        // stored response's scope, then, unless that scope has flag one, the pending request's
        // scope.
        if (!AssistUris.isValid(uri)) {
            ResponseEntry response = cache.getResponse(uri);
            Scope scope = response.getScope();
            if (scope != null) {
                boolean hasFlagOne = Flags.hasFlagOne(scope);
                searchScope(scope, hasFlagOne ? 96 : 32, results);
                if (hasFlagOne) {
                    // With flag one, the cancel module is searched against the scope's component
                    // and the method returns, skipping the request scope and all registries.
                    searchComponent(scope.getComponent(), cancelModule,
                            96, results);
                    return;
                }
            }
            RequestInfo info = cache.getPendingRequestInfo(uri);
            Scope requestScope = info.getScope();
            if (requestScope != null) {
                searchScope(requestScope, 16, results);
            }
        }
        // Registries come last, highest priority first, each scope searched with flag 0.
        for (i = 0, size = registries.size(); i < size; i++) {
            ModuleRegistry registry = registries.valueAt(i);
            searchRegistry(registry, results);
        }
    }

    private void searchScope(Scope scope, int flag, ArrayList<SearchResult> results) {
        searchComponent(scope.getComponent(), scope.getResId(), flag, results);
    }

    private void searchComponent(ComponentName component, ResId resId, int flag,
                                 ArrayList<SearchResult> results) {
        // The searcher is chosen by the ResId and appends its hits to results.
        matcher.getSearcher(resId).search(component, flag, results);
    }

    private void searchRegistry(ModuleRegistry registry, ArrayList<SearchResult> results) {
        for (Scope scope : registry.scopes) {
            searchScope(scope, 0, results);
        }
    }

    public Dispatcher requestModule(ResId resId) {
        checkStarted(true);
        // The module loads later on the matcher looper; throws IllegalStateException if not
        // started.
        Message.obtain(handler, 128, resId).sendToTarget();
        return this;
    }

    private void requestResponseModule(Response response) {
        Scope scope = response.getDestination();
        // The isStopped guard also keeps requestModule's started check from throwing here.
        if (scope != null && !isStopped()) {
            requestModule(scope.getResId());
        }
    }

    public void loadModule(ResId resId) {
        if (isStopped()) {
            return;
        }
        try {
            // A missing package is logged and only this module is skipped; callers carry on with
            // the rest.
            matcher.addModule(resId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads meta-data of the package named by the URI host: EXPORTED_MODULES is the resource id of
     * a typed array of module ids, CANCEL_MODULE and FAIL_MODULE single resource ids, with 0
     * meaning absent.
     */
    private void loadExportedModules() {
        String host = uri.getHost();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(host, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (applicationInfo.metaData == null) {
            CoreLog.errorFormat("Meta modules modules not found in %s", host);
            return;
        }
        int identifier = applicationInfo.metaData.getInt("mobi.dorvaza.EXPORTED_MODULES", 0);
        if (identifier != 0) {
            Resources res;
            try {
                res = packageManager.getResourcesForApplication(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The array is read from the host package's resources, and each ResId names the
            // URI host as its package.
            TypedArray typedArray = res.obtainTypedArray(identifier);
            try {
                for (int i = 0, length = typedArray.length(); i < length; i++) {
                    int resId = typedArray.getResourceId(i, 0);
                    loadModule(new ResId(host, resId));
                    // stop may null handler from another thread, so the state is rechecked after
                    // each module and loading ends early.
                    if (isStopped()) {
                        return;
                    }
                }
            } finally {
                // In finally, so the array is recycled even when the loop returns early on stop.
                typedArray.recycle();
            }
        } else {
            CoreLog.errorFormat("Exported modules not found in %s", host);
        }
        if (isStopped()) {
            return;
        }
        // cancelModule and failModule keep their previous values when the meta-data lacks the key.
        identifier = applicationInfo.metaData.getInt("mobi.dorvaza.CANCEL_MODULE", 0);
        if (identifier != 0) {
            loadModule(cancelModule = new ResId(host, identifier));
        } else {
            CoreLog.traceFormat("Cancel module not found in %s", host);
        }
        if (isStopped()) {
            return;
        }
        identifier = applicationInfo.metaData.getInt("mobi.dorvaza.FAIL_MODULE", 0);
        if (identifier != 0) {
            loadModule(failModule = new ResId(host, identifier));
        } else {
            CoreLog.traceFormat("Fail module not found in %s", host);
        }
    }

    /**
     * Queues a command intent to all agents that handle it and
     * registers their modules.
     */
    public Dispatcher startAgents() {
        checkStarted(true);
        // Agent resolution runs later on the matcher looper, not on the caller's thread.
        Message.obtain(handler, 16).sendToTarget();
        return this;
    }

    final void sendCommand() {
        if (!isStopped()) {
            // The COMMAND intent carries the dispatcher URI as data and names no package, so
            // services in any package may resolve it.
            Intent intent = new Intent("mobi.dorvaza.intent.action.COMMAND")
                    .setData(getUri());
            dispatchToAgents(intent);
        }
    }

    public Dispatcher notifyPackage(String packageName) {
        checkStarted(true);
        Message.obtain(handler, 32, packageName).sendToTarget();
        return this;
    }

    void sendCommandToPackage(String packageName) {
        if (!isStopped()) {
            Intent intent = new Intent("mobi.dorvaza.intent.action.COMMAND")
                    .setData(getUri()).setPackage(packageName);
            dispatchToAgents(intent);
        }
    }

    private void dispatchToAgents(Intent intent) {
        // GET_META_DATA is needed so registerAgent and supportsLocale can read MODULE and
        // SUPPORTED_LOCALES.
        List<ResolveInfo> list
                = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo resolveInfo : list) {
            checkAgent(resolveInfo);
            if (isStopped()) {
                return;
            }
        }
        // Registries are prepared and state reported once after all agents are checked, not per
        // agent.
        prepareRegistries();
    }

    public Dispatcher notifyComponent(ComponentName component) {
        checkStarted(true);
        Message.obtain(handler, 64, component).sendToTarget();
        return this;
    }

    void sendCommandToComponent(ComponentName component) {
        // registerAgent and prepareRegistries return early once stopped, so a call arriving after
        // stop registers nothing.
        Intent intent = new Intent("mobi.dorvaza.intent.action.COMMAND")
                .setData(getUri())
                .setComponent(component);
        dispatchToAgents(intent);
    }

    private void checkAgent(ResolveInfo resolveInfo) {
        ServiceInfo serviceInfo = resolveInfo.serviceInfo;
        String packageName = serviceInfo.packageName;
        boolean exported = serviceInfo.exported;
        ComponentName component = new ComponentName(packageName, serviceInfo.name);
        boolean isHost = packageName.equals(uri.getHost());
        // A service of another package is accepted only if exported; the host's own services are
        // accepted either way.
        if (!exported && !isHost) {
            CoreLog.traceFormat("Skipping enemy agent %s",
                    component.flattenToShortString());
            return;
        }
        // agents of other packages are clamped to a limited priority range
        int minPriority = isHost ? Integer.MIN_VALUE : -999;
        int maxPriority = isHost ? Integer.MAX_VALUE : 999;
        // Example: a foreign agent declaring priority 5000 becomes 999 and -5000 becomes -999,
        // while a host agent keeps 5000 and so sorts ahead of every foreign agent.
        int priority = Math.max(Math.min(resolveInfo.priority, maxPriority), minPriority);
        try {
            registerAgent(component, serviceInfo, priority);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown by addModuleToRegistry; the agent is logged and skipped, and the loop in
            // dispatchToAgents continues.
            CoreLog.wtfFormat("Cannot load package for agent %s",
                    component.flattenToShortString());
        }
    }

    private void registerAgent(ComponentName component, ServiceInfo serviceInfo, int priority)
            throws PackageManager.NameNotFoundException {
        // Checks run in order stop, permission, locale, module entry; the first failing one drops
        // the agent with at most a log line.
        if (isStopped()) {
            return;
        }
        if (!isPermitted(component, serviceInfo)) {
            return;
        }
        if (!supportsLocale(component, serviceInfo)) {
            return;
        }
        int identifier = 0;
        Bundle metaData = serviceInfo.metaData;
        if (metaData != null) {
            // A missing or zero MODULE entry only logs, and the agent adds nothing to any
            // registry.
            identifier = metaData.getInt("mobi.dorvaza.MODULE", 0);
        }
        if (identifier == 0) {
            CoreLog.traceFormat("Agent %s has no module in manifest",
                    component.flattenToShortString());
        } else {
            // The ResId uses the agent's own package, unlike exported modules, which use the URI
            // host.
            addModuleToRegistry(component, new ResId(serviceInfo.packageName, identifier), priority);
            CoreLog.traceFormat("Agent %s (priority %d) ready",
                    component.flattenToShortString(), priority);
        }
    }

    private void prepareRegistries() {
        if (isStopped()) {
            return;
        }
        for (int i = 0, size = registries.size(); i < size; i++) {
            ModuleRegistry registry = registries.valueAt(i);
            registry.prepare();
        }
        // saveState reports only when a MatchListener is set.
        saveState();
    }

    private boolean isPermitted(ComponentName component, ServiceInfo serviceInfo) {
        boolean result = true;
        String requestPackageName = uri.getHost();
        String permission = serviceInfo.permission;
        // The permission is checked for the package named by the URI host; an agent without a
        // declared permission is always permitted.
        if (permission != null && packageManager.checkPermission(
                permission, requestPackageName) != PackageManager.PERMISSION_GRANTED) {
            CoreLog.traceFormat("Agent %s not available to package %s",
                    component.flattenToShortString(), requestPackageName);
            result = false;
        }
        return result;
    }

    private boolean supportsLocale(ComponentName component, ServiceInfo serviceInfo) {
        boolean result = true;
        Bundle metaData = serviceInfo.metaData;
        // Without meta-data the agent counts as supporting every locale; otherwise the
        // SUPPORTED_LOCALES string, possibly null, decides via LocaleUtils.matchesLocale.
        if (metaData != null) {
            String supportedLocales = metaData.getString("mobi.dorvaza.SUPPORTED_LOCALES");
            Locale locale = getLocale();
            if (!LocaleUtils.matchesLocale(supportedLocales, locale)) {
                CoreLog.errorFormat("Agent %s does not support language %s",
                        component.flattenToShortString(), LocaleUtils.formatLocale(locale));
                result = false;
            }
        }
        return result;
    }

    private void addModuleToRegistry(ComponentName component, ResId resId, int priority)
            throws PackageManager.NameNotFoundException {
        ModuleRegistry registry;
        // Negating makes higher priorities sort first; agents with equal priority share one
        // registry.
        int key = -priority;
        int i = registries.indexOfKey(key);
        if (i >= 0) {
            registry = registries.valueAt(i);
        } else {
            registry = new ModuleRegistry(this);
            registries.put(key, registry);
        }
        registry.addModules(component, resId);
    }

    public Dispatcher removePackage(String packageName) {
        checkStarted(true);
        // Removal runs on the matcher looper, after any messages posted earlier.
        Message.obtain(handler, 4128, packageName).sendToTarget();
        return this;
    }

    void removePackageScopes(String packageName) {
        for (int i = 0, size = registries.size(); i < size; i++) {
            ModuleRegistry registry = registries.valueAt(i);
            registry.removeScopesForPackage(packageName);
        }
        // The package is also dropped from the matcher and the cache before registries are
        // prepared again.
        matcher.removePackage(packageName);
        cache.onPackageEvent(packageName);
        prepareRegistries();
    }

    public Dispatcher removeComponent(ComponentName component) {
        checkStarted(true);
        Message.obtain(handler, 4160, component).sendToTarget();
        return this;
    }

    void removeComponentScopes(ComponentName component) {
        for (int i = 0, size = registries.size(); i < size; i++) {
            ModuleRegistry registry = registries.valueAt(i);
            registry.removeScopes(component);
        }
        // Only registries and cache are told of the component; registries are then prepared again
        // and state reported.
        cache.onComponentEvent(component);
        prepareRegistries();
    }

    /**
     * Stops dispatching and unregisters the package receiver.
     */
    public Dispatcher stop() {
        checkStarted(true);
        // The stop message is queued before handler is nulled; from then on isStopped is true,
        // queued work returns early and later public calls that check the started state throw
        // IllegalStateException.
        Message.obtain(handler, 4352).sendToTarget();
        handler = null;
        // Relies on start having registered this receiver, since unregisterReceiver throws
        // IllegalArgumentException for one that is not registered.
        context.unregisterReceiver(packageReceiver);
        return this;
    }

    public Dispatcher release() {
        // The same holds for inputReceiver, which only startReceivingInput registers; agent
        // bindings and searcher connections are released after it.
        context.unregisterReceiver(inputReceiver);
        launcher.unbindAll();
        connectivity.disconnectAll();
        return this;
    }

    void stopDispatching(Handler handler) {
        CoreLog.traceFormat("Stopping dispatching for %s", uri);
        Looper looper = handler.getLooper();
        // Only a looper this dispatcher created in start is quit; a supplied looper keeps running
        // for its owner.
        if (this.looper != looper) {
            looper.quit();
        }
    }

    /**
     * Dispatches response to the specified URI.
     */
    protected Dispatcher dispatchResponse(Uri uri, Response response) {
        checkStarted(true);
        // Posted to the main-looper handler, so responses are cached and reported in order with
        // requests and inputs.
        Message.obtain(dispatchHandler, 8,
                Pair.create(uri, response)).sendToTarget();
        return this;
    }

    void handleResponse(Pair<Uri, Response> pair) {
        processResponse(pair.first, pair.second);
    }

    private void processResponse(Uri uri, Response response) {
        // Unless stopped, the destination module is queued for loading before the response is
        // cached and reported.
        requestResponseModule(response);
        cache.storeResponse(uri, response);
        notifyListener(uri, response);
    }

    /**
     * Dispatches request in a thread-safe manner.
     */
    public Dispatcher dispatchRequest(PendingRequest request) {
        checkStarted(true);
        Message.obtain(dispatchHandler, 2, request).sendToTarget();
        return this;
    }

    void processRequest(PendingRequest request) {
        // The listener learns the request and its ID before the call is built and dispatched.
        String requestId = nextRequestId();
        notifyRequest(request, requestId);
        PendingCall pendingCall = new PendingCall(this, request, requestId);
        handleCall(pendingCall);
    }

    void handleCall(PendingCall pendingCall) {
        handleRequestInfo(pendingCall.toPendingCall());
    }

    private void handleRequestInfo(RequestInfo info) {
        // The request is stored in the cache before its intent goes to the agent manager, so the
        // entry exists when dispatch runs.
        cache.addRequest(info);
        Intent intent = info.toIntent();
        launcher.dispatch(intent);
    }

    /**
     * Dispatches input in a thread-safe manner.
     */
    public Dispatcher dispatchInput(PendingInput input) {
        checkStarted(true);
        Message.obtain(dispatchHandler, 1, input).sendToTarget();
        return this;
    }

    void processInput(PendingInput input) {
        // Input handled after stop is dropped, since the matcher handler is gone.
        if (isStopped()) {
            return;
        }
        String requestId = nextRequestId();
        notifyInput(input, requestId);
        InputContext inputContext = new InputContext(this, input, requestId);
        // The input is reported on the main thread, then matched on the matcher handler.
        Message.obtain(handler, 4097, inputContext)
                .sendToTarget();
    }

    void handleInput(InputContext inputContext) {
        // Runs on the matcher looper; each resulting call goes back to the main-looper handler as
        // its own message, and no match only logs.
        List<PendingCall> pendingCalls = matchInput(inputContext);
        if (pendingCalls != null && !pendingCalls.isEmpty()) {
            for (PendingCall pendingCall : pendingCalls) {
                Message.obtain(dispatchHandler, 4, pendingCall)
                        .sendToTarget();
            }
        } else {
            CoreLog.errorFormat("No matches found for input \"%s\" (in %s)",
                    inputContext.getText(),
                    inputContext.getUri());
        }
    }

    void handleInputRequests(Pair<InputContext, ArrayList<PendingRequest>> pair) {
        collectRequests(pair.first, pair.second);
    }

    private void collectRequests(InputContext inputContext, ArrayList<PendingRequest> requests) {
        // matchInput returns null when nothing matches, and then no request is added.
        List<PendingCall> pendingCalls = matchInput(inputContext);
        if (pendingCalls == null) {
            return;
        }
        for (PendingCall pendingCall : pendingCalls) {
            requests.add(pendingCall.getPendingRequest());
        }
    }

    private List<PendingCall> matchInput(InputContext inputContext) {
        long startTime = System.currentTimeMillis();
        // The query is parsed for the current language and passed through every searcher before
        // matching; startTime is taken before parsing, so later elapsed times include it.
        Markup markup = MarkupParser.parseMarkup(inputContext.getInputQuery(),
                getLocale().getLanguage());
        Markup searchedMarkup = connectivity.searchAll(markup);
        CoreLog.traceFormat("Markup time: %dms input: \"\"", System.currentTimeMillis() -
            startTime, inputContext.getText());
        List<PendingCall> pendingCalls;
        // Order is resolved scope, then current scope with flag 16, then registries by priority;
        // the first non-null list wins and null means no match anywhere.
        if (inputContext.getResolvedScope() != null) {
            pendingCalls = matchResolvedScope(startTime, inputContext, searchedMarkup);
            if (pendingCalls != null) {
                return pendingCalls;
            }
        }
        if (inputContext.getCurrentScope() != null) {
            pendingCalls = matchCurrentScope(startTime, inputContext, searchedMarkup);
            if (pendingCalls != null) {
                return pendingCalls;
            }
        }
        return matchRegistries(startTime, inputContext, searchedMarkup);
    }

    private List<PendingCall> matchCurrentScope(long startTime,
                                                InputContext inputContext,
                                                Markup markup) {
        Scope scope = inputContext.getCurrentScope();
        return scope == null ? null : matchScope(startTime, inputContext, markup,
                scope, 16);
    }

    private List<PendingCall> matchResolvedScope(long startTime,
                                                 InputContext inputContext,
                                                 Markup markup) {
        Scope scope = inputContext.getResolvedScope();
        if (scope == null) {
            return null;
        }
        // With flag one, three scopes are tried: global with 97, resolved with 96, package with
        // 98; without it only the resolved scope, with 32.
        boolean hasFlagOne = Flags.hasFlagOne(scope);
        int flag = hasFlagOne ? 96 : 32;
        if (hasFlagOne) {
            List<PendingCall> pendingCalls = matchScope(startTime, inputContext, markup,
                    inputContext.getGlobalScope(), 1 | flag);
            if (pendingCalls != null) {
                return pendingCalls;
            }
        }
        List<PendingCall> pendingCalls = matchScope(startTime, inputContext, markup,
                scope, 0 | flag);
        if (pendingCalls != null) {
            return pendingCalls;
        }
        if (hasFlagOne) {
            pendingCalls = matchScope(startTime, inputContext,
                    markup, inputContext.getPackageScope(), 2 | flag);
            if (pendingCalls != null) {
                return pendingCalls;
            }
        }
        return null;
    }

    private List<PendingCall> matchRegistries(long startTime,
                                              InputContext inputContext,
                                              Markup markup) {
        for (int i = 0, size = registries.size(); i < size; i++) {
            List<PendingCall> pendingCalls;
            ModuleRegistry registry = registries.valueAt(i);
            // The first registry returning a list ends the loop, so a lower-priority registry is
            // tried only when every higher one returned null.
            pendingCalls = registry.match(startTime, inputContext, markup);
            if (pendingCalls != null) {
                return pendingCalls;
            }
        }
        return null;
    }

    private List<PendingCall> matchScope(long startTime, InputContext inputContext, Markup markup,
                                         Scope scope, int flags) {
        Grammar grammar = matcher.getGrammar(scope.getResId());
        MatchResult result = matchGrammar(startTime, inputContext, markup, grammar);
        if (result == null) {
            return null;
        }
        return createMatches(startTime, inputContext, scope, result, flags);
    }

    MatchResult matchGrammar(long startTime, InputContext inputContext,
                                     Markup markup, Grammar grammar) {
        long subStartTime = System.currentTimeMillis();
        // params supplies the "lang" value set in the constructor.
        MatchResult result = MarkupParser.matchMarkup(markup, grammar, params);
        boolean success = result != null;
        long subTime = System.currentTimeMillis() - subStartTime;
        // time counts from the start of matchInput, subTime only this grammar match.
        long time = System.currentTimeMillis() - startTime;
        CoreLog.traceFormat("Match success: %s time: %dms (+%dms) input: \"%s\"",
                success,
                time, subTime,
                inputContext.getText());
        return result;
    }

    Bundle mergeExtras(ComponentName component, Bundle extras) {
        synchronized (bundleSources) {
            for (ComponentBundleSource source : bundleSources) {
                Bundle bundle = source.getBundle(component);
                // Bundles are folded in the order sources were added, each merged into the running
                // result; with no sources extras comes back unchanged.
                extras = ResponseStore.mergeBundles(extras, bundle);
            }
            return extras;
        }
    }

    private String nextRequestId() {
        // After Integer.MAX_VALUE increments the counter wraps, and IDs turn negative.
        return Integer.toString(requestCounter.incrementAndGet());
    }

    private void notifyListener(Uri uri, Response response) {
        // Without a listener the notification is dropped after a warning; the work itself still
        // proceeds.
        if (listener == null) {
            CoreLog.warn("Dispatcher listener not set");
            return;
        }
        listener.onResponsePrepared(uri, response);
    }

    private void notifyInput(PendingInput input, String requestId) {
        if (listener == null) {
            CoreLog.warn("Dispatcher listener not set");
            return;
        }
        listener.onInputProcessing(input, requestId);
    }

    private void notifyRequest(PendingRequest request, String requestId) {
        if (listener == null) {
            CoreLog.warn("Dispatcher listener not set");
            return;
        }
        listener.onRequestProcessing(request, requestId);
    }

    public String getAuthority() {
        return uri.getAuthority();
    }

    private String getPortString() {
        int port = uri.getPort();
        // Uri.getPort returns -1 when the URI has no port, which maps to null.
        return port >= 0 ? Integer.toString(port) : null;
    }

    final String getHost() {
        return uri.getHost();
    }

    /**
     * True both before start and after stop.
     */
    final boolean isStopped() {
        return handler == null;
    }

    private boolean isStarted() {
        return handler != null;
    }

    private void checkStarted(boolean started) {
        // started=true demands a running dispatcher, started=false one not yet started.
        if (started == isStarted()) {
            return;
        }
        if (started) {
            throw new IllegalStateException("Dispatcher.start not called");
        } else {
            throw new IllegalStateException("Dispatcher.start already called");
        }
    }

    private static Uri resolveUri(Context context, Uri uri) {
        Uri result = uri != null ? uri : AssistUris.buildUri(context.getPackageName(),
                context.getResources().getConfiguration().locale);
        return result;
    }

    Token createToken(String phrase, MatchResult result, PatternRequest request) {
        // Root token: the whole phrase, the pattern name as its name and no value, with children
        // built from the match's markup entries.
        String prefix = request.pattern.name;
        Token[] children = createTokens(result.markups);
        return new Token(phrase, prefix, null, children);
    }

    private Token[] createTokens(MarkupEntryMap markups) {
        Token[] result;
        // A null or empty map gives the shared Token.EMPTY; otherwise entries are flattened in map
        // value order, each recursing into its own children, so token nesting follows the markup
        // tree.
        if (markups == null || markups.isEmpty()) {
            result = Token.EMPTY;
        } else {
            List<Token> list = new ArrayList<Token>();
            for (List<MarkupEntry> entries : markups.values()) {
                for (MarkupEntry entry : entries) {
                    Token[] children = createTokens(entry.children);
                    // The name loses its prefix via PatternBuilder.stripPrefix, and a value string
                    // is kept only when the entry has a value.
                    String entryName = PatternBuilder.stripPrefix(entry.name);
                    if (entry.value != null) {
                        list.add(new Token(entry.text, entryName, entry.value.getAsString(), children));
                    } else {
                        list.add(new Token(entry.text, entryName, null, children));
                    }
                }
            }
            result = list.toArray(new Token[list.size()]);
        }
        return result;
    }

    List<PendingCall> createMatches(long startTime, InputContext inputContext, Scope scope,
                                            MatchResult result, int flags) {
        List<PendingCall> pendingCalls;
        PendingCall pendingCall = new PendingCall(this, inputContext, scope, result, flags);
        // Each match yields exactly one call, returned as an immutable singleton list.
        pendingCalls = Collections.singletonList(pendingCall);

        reportMatches(startTime, inputContext, flags, pendingCalls);
        return pendingCalls;
    }

    private void reportMatches(long startTime, InputContext inputContext, int flags,
                               List<PendingCall> pendingCalls) {
        if (stateListener != null) {
            // elapsed counts from matchInput's start, and every call is reported with the same
            // flags.
            long elapsed = System.currentTimeMillis() - startTime;
            Scope currentScope = inputContext.getCurrentScope();
            Scope resolvedScope = inputContext.getResolvedScope();
            for (PendingCall pendingCall : pendingCalls) {
                PendingRequest request = pendingCall.getPendingRequest();
                stateListener.onMatch(inputContext.getPendingInput(),
                        currentScope,
                        resolvedScope,
                        flags,
                        request,
                        elapsed);
            }
        }
    }

    /**
     * Reports each registry's key, the negated priority, with its scopes list; these are the
     * registries' own lists, not copies.
     */
    private void saveState() {
        if (stateListener != null) {
            int size = registries.size();
            SparseArray<List<Scope>> scopes = new SparseArray<List<Scope>>(size);
            for (int i = 0; i < size; i++) {
                scopes.put(registries.keyAt(i),
                        registries.valueAt(i).scopes);
            }
            stateListener.onStateChanged(scopes);
        }
    }
}
