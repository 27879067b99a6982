/*
 * Turns the pattern specs of one schema into compiled patterns and tokens by choosing a
 * PatternCompiler from each spec's uri. A spec without a uri is a regex-like value whose
 * $references get prefixed before parsing. A content uri is dispatched by its MIME type to a
 * key-value, fuzzy key-value or remote-uri pattern, and a class uri loads a WordLocator. http,
 * https and ws uris register a remote searcher and mark matches with it. Names local to the schema
 * are joined to the schema's prefix with "__", which stripPrefix removes again, and both public
 * build methods log an error when they take over 50 ms.
 */
package mobi.dorvaza.core.pattern;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.core.searcher.SearcherManager;
import mobi.dorvaza.spl.fuzzy.FuzzySearch;
import mobi.dorvaza.spl.keyvalue.KeyValueEntry;
import mobi.dorvaza.spl.keyvalue.KeyValuePattern;
import mobi.dorvaza.spl.matcher.impl.matchers.MarkMatcher;
import mobi.dorvaza.spl.matcher.pattern.CompiledPattern;
import mobi.dorvaza.spl.matcher.pattern.CompiledToken;
import mobi.dorvaza.spl.matcher.pattern.PatternCompiler;
import mobi.dorvaza.spl.matcher.strategy.WordLocator;

public class PatternBuilder {
    /**
     * Uri schemes that getPatternType recognises besides Android's content scheme.
     */
    private final String CLASS_SCHEME = "class";
    private final String HTTP_SCHEME = "http";
    private final String HTTPS_SCHEME = "https";
    private final String WS_SCHEME = "ws";

    /**
     * Type codes that getPatternType returns and createMatcher switches on; TYPE_REGEX is the
     * result whenever a spec has no uri.
     */
    private final int TYPE_REGEX = 1;
    private final int TYPE_KEY_VALUE = 2;
    private final int TYPE_KEY_VALUE_FUZZY = 3;
    private final int TYPE_CLASS = 4;
    private final int TYPE_REMOTE = 5;
    private final int TYPE_CONTENT_URI = 6;

    public final Context context;
    public final PatternSchema config;
    public final String prefix;

    /**
     * Shared registry in which remote patterns register their searcher while being built.
     */
    private final SearcherManager searchers;

    public PatternBuilder(Context context, PatternSchema config, SearcherManager searchers) {
        this.context = context;
        this.config = config;
        // Every '.', ':', '/' and '_' in the schema name becomes '_', so the schema name "a.b:c/d"
        // gives the prefix "a_b_c_d".
        this.prefix = this.config.name.replaceAll("(\\.|:|/|_)", "_");
        this.searchers = searchers;
    }

    public CompiledPattern buildPattern(PatternSpec spec, PatternSettings settings) {
        final long t0 = System.currentTimeMillis();
        // createMatcher may query content providers or load classes, so that work counts toward
        // the 50 ms threshold; build receives the spec, settings and schema bundled in one
        // request.
        final CompiledPattern result = createMatcher(spec).build(new PatternRequest(spec, settings, config));
        final long t1 = System.currentTimeMillis();
        if (t1 - t0 > 50) {
            CoreLog.error("build patten " + spec.name + " took " + (t1 - t0));
        }
        return result;
    }

    public CompiledToken buildTokens(PatternSpec spec) {
        final long t0 = System.currentTimeMillis();
        final CompiledToken result;
        // Global specs keep their own name, and all others get the schema prefix: prefix "a_b" and
        // name "city" give the token "a_b__city".
        result = spec.global ? createMatcher(spec).buildToken(spec.name) : createMatcher(spec).buildToken(prefixName(spec.name));
        final long t1 = System.currentTimeMillis();
        if (t1 - t0 > 50) {
            CoreLog.error("build token " + spec.name + " took " + (t1 - t0));
        }
        return result;
    }

    public String prefixName(String name) {
        return prefix + "__" + name;
    }

    /**
     * Drops everything up to and including the first "__": "a_b__city" gives "city", "p__x__y"
     * gives "x__y", and a name without "__" comes back unchanged.
     */
    public static String stripPrefix(String name) {
        return name.contains("__") ? name.substring(name.indexOf("__") + 2) : name;
    }

    /**
     * A content uri is typed by the MIME type its provider reports after a leading-dot authority
     * is resolved. Any MIME type other than the three below, null included, throws
     * IllegalArgumentException, and so does any scheme other than content, class, http, https or
     * ws, null included.
     */
    private int getPatternType(PatternSpec pattern) {
        int result = TYPE_REGEX;
        if (pattern.uri != null) {
            final Uri uri = Uri.parse(pattern.uri);
            final String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                final String type = context.getContentResolver().getType(resolveDotAuthority(pattern.origin.getPackageName(), uri));
                if ("vnd.android.cursor.dir/vnd.mobi.voiceassistant.key_value".equals(type)
                        || "vnd.android.cursor.dir/vnd.mobi.voiceassistant.key_value.fuzzy".equals(type)) {
                    // Both key-value MIME types land here; only the fuzzy one yields
                    // TYPE_KEY_VALUE_FUZZY.
                    result = "vnd.android.cursor.dir/vnd.mobi.voiceassistant.key_value.fuzzy".equals(type)
                            ? TYPE_KEY_VALUE_FUZZY : TYPE_KEY_VALUE;
                } else if ("vnd.android.cursor.item/vnd.mobi.voiceassistant.uri".equals(type)) {
                    result = TYPE_CONTENT_URI;
                } else {
                    throw new IllegalArgumentException(String.format("Unknown content type \"%s\"", type));
                }
            } else if (CLASS_SCHEME.equals(scheme)) {
                result = TYPE_CLASS;
            } else if (HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme) || WS_SCHEME.equals(scheme)) {
                result = TYPE_REMOTE;
            } else {
                throw new IllegalArgumentException(String.format("Unknown scheme \"%s\"", scheme));
            }
        }
        return result;
    }

    private PatternCompiler createMatcher(PatternSpec pattern) {
        String value = pattern.uri;
        final PatternCompiler result;
        // A spec may define value or uri but not both, and this is checked before any provider is
        // queried.
        if (pattern.value != null && pattern.uri != null) {
            throw new IllegalArgumentException("Define value either value either uri attribute");
        }
        switch (getPatternType(pattern)) {
            case TYPE_CONTENT_URI:
                result = createContentValuePattern(pattern, value);
                break;
            case TYPE_KEY_VALUE:
                result = createKeyValuePattern(pattern, value);
                break;
            case TYPE_KEY_VALUE_FUZZY:
                result = createIterablePattern(pattern, value);
                break;
            case TYPE_CLASS: {
                final Uri uri = Uri.parse(value);
                final Uri resolved = resolveTildeAuthority(pattern.origin.getPackageName(), uri);
                final String classAuthority = resolved.getAuthority();
                // Only classes under the origin module's package or this app's own package may be
                // loaded, and any other authority is rejected before class loading starts.
                if (!pattern.origin.getPackageName().equals(classAuthority)
                        && !context.getPackageName().equals(classAuthority)) {
                    throw new IllegalArgumentException("Class must belong to the module's own package: " + value);
                }
                try {
                    final ClassLoader classLoader = getClassLoaderFor(resolved.getAuthority());
                    // The class name is the resolved path without its leading slash. The class is
                    // initialised in the target package's loader, and any Throwable from loading
                    // or construction is rethrown as IllegalArgumentException naming the uri.
                    result = instantiateClass((Class<WordLocator>) Class.forName(resolved.getPath().substring(1), true, classLoader));
                } catch (Throwable ex) {
                    throw new IllegalArgumentException("Can not instantiate class for " + value, ex);
                }
                break;
            }
            case TYPE_REMOTE:
                result = createStaticPattern(value);
                break;
            case TYPE_REGEX:
                result = createCompositePattern(pattern);
                break;
            default:
                // Unreachable, because getPatternType either returns one of the six type codes
                // above or throws.
                throw new Error();
        }
        return result;
    }

    private PatternCompiler createStaticPattern(String value) {
        final Uri uri = Uri.parse(value);
        searchers.registerSearcher(uri);
        final String adapter = searchers.toSearcherUri(uri).toString();

        return new PatternCompiler().addMatcher(new MarkMatcher(adapter));
    }

    private PatternCompiler instantiateClass(Class<WordLocator> clazz)
            throws IllegalAccessException, InstantiationException {
        // newInstance needs an accessible no-argument constructor, and its failures propagate to
        // createMatcher, which wraps them.
        return new PatternCompiler().addRule(clazz.newInstance());
    }

    /**
     * Own value plus children form one alternation: value "a", an unnamed child "b" and a child
     * named "x" give "(a|b|$x)", and parse then prefixes the $x reference.
     */
    private PatternCompiler createCompositePattern(PatternSpec pattern) {
        final PatternCompiler result;
        if (pattern.children.isEmpty()) {
            result = parse(pattern.value);
        } else {
            // Join the own value and all children into a single alternation
            StringBuilder sb = new StringBuilder();
            if (pattern.value != null) {
                sb.append(pattern.value).append("|");
            }
            for (PatternSpec part : pattern.children) {
                // A child that is not a plain value can only join the alternation as a $name
                // reference, so it needs a name; finding its type may query a content provider.
                if (getPatternType(part) != TYPE_REGEX && part.name == null) {
                    throw new IllegalArgumentException("Can't add non ValuePattern without name");
                }
                if (part.name == null) {
                    sb.append(part.value).append("|");
                } else {
                    sb.append("$" + part.name).append("|");
                }
            }
            // Drops the trailing "|", which is always present because children is not empty here.
            result = parse("(" + sb.toString().substring(0, sb.length() - 1) + ")");
        }
        return result;
    }

    // An authority starting with "." is relative to the given package
    private static Uri resolveDotAuthority(String packageName, Uri uri) {
        String auth = uri.getAuthority();
        if (auth.startsWith(".")) {
            final Uri.Builder builder = uri.buildUpon();
            // Under package "p.q", the authority ".provider" becomes "p.q.provider"; other
            // authorities are returned untouched.
            builder.authority(packageName + auth);
            uri = builder.build();
        }
        return uri;
    }

    // "~" as authority stands for the given package; a path starting with "/." is relative to it
    private static Uri resolveTildeAuthority(String packageName, Uri uri) {
        String authority = uri.getAuthority();
        if (authority.equals("~")) {
            final Uri.Builder builder = uri.buildUpon();
            builder.authority(packageName);
            String path = uri.getPath();
            // Only paths starting with "/." get the package prepended; any other path is kept and
            // only the authority is replaced.
            if (path.startsWith("/.")) {
                builder.path(packageName + path.substring(1));
                uri = builder.build();
            } else {
                uri = builder.build();
            }
        }
        return uri;
    }

    private ClassLoader getClassLoaderFor(String targetPackageName)
            throws PackageManager.NameNotFoundException {
        final ClassLoader classLoader;
        // This app's classes use its own loader. Any other package needs a package context created
        // with its code included and security checks ignored, which throws NameNotFoundException
        // if that package is not installed.
        if (targetPackageName.equals(context.getPackageName())) {
            classLoader = context.getClassLoader();
        } else {
            final Context targetContext = context.createPackageContext(targetPackageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            classLoader = targetContext.getClassLoader();
        }
        return classLoader;
    }

    /**
     * The provider row points at a remote searcher: the "value" column of the first row is read as
     * a uri and handed to createStaticPattern. A null cursor or an empty result throws
     * NoSuchElementException, and the finally block closes the cursor on every path, including the
     * return.
     */
    private PatternCompiler createContentValuePattern(PatternSpec pattern, String value) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.parse(value);
        final Cursor cursor = resolver.query(resolveDotAuthority(pattern.origin.getPackageName(), uri),
                null, null, null, null);
        if (cursor == null) {
            throw new NoSuchElementException();
        } else {
            try {
                if (!cursor.moveToFirst()) {
                    throw new NoSuchElementException();
                } else {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                    return createStaticPattern(value);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Loads all entries once, at build time, whereas the fuzzy variant's KeyValueIterable queries
     * again on every iteration.
     */
    private PatternCompiler createKeyValuePattern(PatternSpec pattern, String value) {
        final long t0 = System.currentTimeMillis();
        final ArrayList<KeyValueEntry> entries = queryKeyValues(pattern, value);
        final long t1 = System.currentTimeMillis();
        if (t1 - t0 > 50) {
            CoreLog.error("key value pattern of length " + entries.size() + " in " + (t1 - t0));
        }
        return new PatternCompiler().addMatcher(new KeyValuePattern(entries));
    }

    private PatternCompiler parse(String value) {
        // References to global names or to any pattern name in this schema stay as written, and
        // every other reference gets the prefix.
        final HashSet<String> names = new HashSet<String>();
        names.addAll(config.globalNames);
        for (PatternSpec pattern : config.patterns) {
            names.add(pattern.name);
        }
        value = expandReferences(names, value);
        return new PatternCompiler().parse(value);
    }

    private PatternCompiler createIterablePattern(PatternSpec pattern,
                                                  String value) {
        // Nothing is read here; the query runs only when FuzzySearch iterates.
        return new PatternCompiler().addMatcher(
                new FuzzySearch(new KeyValueIterable(this, pattern, value)));
    }

    /**
     * Package-private so that KeyValueIterable can call it. Each row's "_id" column becomes the
     * key and its "value" column the value, in cursor order, and a null cursor yields an empty
     * list instead of an error.
     */
    final ArrayList<KeyValueEntry> queryKeyValues(PatternSpec pattern, String value) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.parse(value);
        final Uri raw = resolveDotAuthority(pattern.origin.getPackageName(), uri);
        final Cursor cursor = resolver.query(raw, null, null, null, null);
        final ArrayList<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String key = cursor.getString(cursor.getColumnIndex("_id"));
                final String keyValue = cursor.getString(cursor.getColumnIndex("value"));
                entries.add(new KeyValueEntry(keyValue, key));
            }
            cursor.close();
        }
        return entries;
    }

    // Prefixes every "$name" (and the part after "::") that is not a known global name
    private String expandReferences(Set<String> names, String value) {
        // Copies the text between references unchanged and rewrites each reference. With global
        // name "g" and prefix "p", "$a|$g ($m::b)" becomes "$p__a|$g ($m::p__b)", and the part
        // before "::" is never prefixed.
        final StringBuilder sb = new StringBuilder();
        int currentPosition = 0;
        while (true) {
            final int foundPosition = value.indexOf("$", currentPosition);
            if (foundPosition == -1) {
                break;
            } else {
                sb.append(value.substring(currentPosition, foundPosition));
                // A reference ends at the first special character or at the end of the string; "$"
                // is not special, so "$a$b" is read as the single name "a$b".
                currentPosition = indexOfSpecial(value, foundPosition);
                String name = value.substring(foundPosition + 1, currentPosition);
                if (!name.contains("::")) {
                    name = names.contains(name) ? name : prefixName(name);
                    sb.append("$").append(name);
                } else {
                    sb.append("$").append(name.substring(0, name.indexOf("::")));
                    String tail = name.substring(name.indexOf("::") + 2);
                    tail = names.contains(tail) ? tail : prefixName(tail);
                    sb.append("::").append(tail);
                }
            }

        }
        sb.append(value.substring(currentPosition, value.length()));
        return sb.toString();
    }

    /**
     * Characters that end a reference name, the space among them.
     */
    String SPECIAL_CHARS = "()[]{} |";
    private int indexOfSpecial(String value, int start) {
        // Stays at the string length when no special character follows, so the reference then runs
        // to the end.
        int result = value.length();
        for (char special : SPECIAL_CHARS.toCharArray()) {
            int index = value.indexOf(special, start);
            if (index != -1) {
                result = Math.min(result, index);
            }
        }
        return result;
    }
}
