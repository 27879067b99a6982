/*
 * Parses one module's XML resource into a PatternSchema in a single pass of the pull parser. A
 * stack of open command elements and a stack of open pattern elements decide where each new
 * pattern, command or sample attaches: inside a pattern, inside a command, or at module level.
 * Parse errors are logged and the schema built so far is returned, so a broken resource yields a
 * partly filled schema.
 */
package mobi.dorvaza.core.pattern;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.dorvaza.base.ResId;
import mobi.dorvaza.core.util.CoreLog;

//-------------------------------------------------------------------------------------------------
public class ModuleLoader
{
	//---------------------------------------------------------------------------------------------
    private static final AtomicInteger idCounter = new AtomicInteger();

	//---------------------------------------------------------------------------------------------
    @SuppressWarnings("WeakerAccess")
    public static PatternSchema load(Resources resources, ResId resId)
    {
        String packageName = resId.getPackageName();
        // resVM is the XML resource id inside the module's package, and its resource name becomes
        // the schema name.
        int resVM = resId.getId();
        String name = resources.getResourceName(resVM);
        PatternSchema schema = new PatternSchema(resId, name);
        int commandCounter = 0;

        XmlResourceParser parser = resources.getXml(resVM);
        try {
            // We use stack here because some patterns could be inner patterns in other ones

            // The stack of open commands
            Stack<PatternSettings> stack = new Stack<>();
            // The stack for saving pattern relations
            Stack<PatternSpec> patterns = new Stack<>();

            for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
            {
                // getName returns the tag for start and end events; other events, such as text,
                // are not handled by the switch.
                String tag = parser.getName();

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if (ModuleLoader.PATTERN_TAG.equals(tag)) {
                            String patternName = parser.getAttributeValue(null, ModuleLoader.NAME_ATTR);
                            String value = parser.getAttributeValue(null, ModuleLoader.VALUE_ATTR);
                            String uri = parser.getAttributeValue(null, ModuleLoader.URI_ATTR);
                            boolean exported = parser.getAttributeBooleanValue(ModuleLoader.ANDROID_NS, ModuleLoader.EXPORTED_ATTR, false);
                            // Pattern ids come from one counter shared by all loads and count down
                            // from -1, so each pattern gets a distinct negative id paired with the
                            // module's package.
                            ResId patternId = new ResId(packageName, ModuleLoader.idCounter.decrementAndGet());
                            PatternSpec pattern = new PatternSpec(patternId, patternName, value, uri, exported);
                            // An open pattern takes priority, so a pattern nested in another
                            // pattern becomes its child even inside a command. Only patterns
                            // placed directly at module level are marked global.
                            if (!patterns.isEmpty()) {
                                PatternSpec parentPattern = patterns.peek();
                                parentPattern.children.add(pattern);
                            } else if (!stack.isEmpty()) {
                                PatternSettings parentCommand = stack.peek();
                                parentCommand.patterns.add(pattern);
                            } else if (!patterns.isEmpty()) {
                                // skip it
                            } else if (exported) {
                                pattern.global = true;
                                schema.exportedPatterns.add(pattern);
                                schema.globalNames.add(patternName);
                            } else {
                                pattern.global = true;
                                schema.patterns.add(pattern);
                            }
                            // Every pattern is pushed, whatever its parent, so the matching end
                            // tag always pops it.
                            patterns.push(pattern);
                        } else if (ModuleLoader.SAMPLE_TAG.equals(tag)) {
                            if (stack.isEmpty()) {
                                // Error is not an Exception, so it passes the catch below and ends
                                // the load; the finally block still closes the parser.
                                throw new Error("sample without command");
                            }

                            String sample = parser.getAttributeValue(null, VALUE_ATTR);
                            PatternSettings command = stack.peek();
                            command.samples.add(sample);
                        } else if (ModuleLoader.COMMAND_TAG.equals(tag)) {
                            // The command id is read as a resource reference in the android
                            // namespace and is 0 when the attribute is absent.
                            int inlineId = parser
                                    .getAttributeResourceValue(ANDROID_NS, ID_ATTR, 0);
                            ResId commandResId = new ResId(packageName, inlineId);
                            ResId parentResId = stack.isEmpty() ? schema.id : stack.peek().id;
                            PatternSettings command = new PatternSettings(parentResId, commandResId);
                            if (stack.isEmpty()) {
                                schema.commands.add(command);
                            } else {
                                PatternSettings parent = stack.peek();

                                // If parent command doesn't have it's own resource id, skip such
                                // commands because we don't have a way to launch them
                                if (parent.id.getId() != 0) {
                                    parent.subCommands.add(command);
                                } else {
                                    CoreLog.error("Cannot add inner command to parent without explicit id");
                                }
                            }
                            commandCounter++;
                            // The command is pushed even when it was not attached to its parent,
                            // so its end tag still pops it, and its nested samples and patterns go
                            // to that detached command.
                            stack.push(command);
                        } else if (ModuleLoader.USES_PATTERN_TAG.equals(tag)) {
                            String patternName = parser.getAttributeValue(null, ModuleLoader.NAME_ATTR);
                            // Used names go into a set, so repeated uses-pattern tags collapse
                            // into one entry.
                            schema.usedPatterns.add(patternName);
                            schema.globalNames.add(patternName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (ModuleLoader.PATTERN_TAG.equals(tag)) {
                            // Only pattern and command end tags pop; a sample or uses-pattern end
                            // tag leaves both stacks unchanged.
                            patterns.pop();
                        } else if (ModuleLoader.COMMAND_TAG.equals(tag)) {
                            stack.pop();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception stops parsing here, and the patterns and commands read so far stay in
            // the returned schema.
            CoreLog.errorWithThrowable("Can't load module " + resources.getResourceName(resVM), e);
        } finally {
            parser.close();
        }

        return schema;
    }

	//---------------------------------------------------------------------------------------------
    private static final String COMMAND_TAG = "command";
    private static final String PATTERN_TAG = "pattern";
    private static final String USES_PATTERN_TAG = "uses-pattern";
    private static final String SAMPLE_TAG = "sample";

	//---------------------------------------------------------------------------------------------
    private static final String ID_ATTR = "id";
    private static final String NAME_ATTR = "name";
    private static final String VALUE_ATTR = "value";
    private static final String URI_ATTR = "uri";
    private static final String EXPORTED_ATTR = "exported";

	//---------------------------------------------------------------------------------------------
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
}
