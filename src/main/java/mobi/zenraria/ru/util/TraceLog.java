/*
 * Filters, formats and writes this app's logcat output. Each public logging method passes a level
 * flag and the caller's module flag to isEnabled: 1 for error and logException, 2 for warning, 8
 * for debug, 16 for trace and verbose. It joins the parts with buildMessages, and for each chunk
 * gets the caller from callerStackFrame, prefixes the line with formatLogLine and writes it under
 * the tag from tagForFlag. The shared level mask is computed once when the class loads. The other
 * public helpers turn arrays, throwables and URIs into strings and create an empty file under an
 * httplogs directory on external storage.
 */
package mobi.zenraria.ru.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import mobi.zenraria.ru.AssistantApplication;

/**
 * Logging helper. Each line is prefixed with the calling class, method and line,
 * tagged by module flag, and long messages are split into 2048-character chunks.
 * A message is logged only if both its level flag and its module flag are enabled.
 */
public final class TraceLog
   {
      /** Global trace level, OR-ed flags */
      private static int level;
      // not instantiable
      private TraceLog()
         {}
      /**
       * Runs once at class load, so later changes to debugMode are not seen. Outside debug mode
       * only 0x1000000 is set, which contains none of the level flags 1, 2, 8 or 16, so isEnabled
       * returns false for every call and nothing is logged.
       */
      static
         {
            level = 0;
            if( AssistantApplication.debugMode )
               {
                  level |= 0x1;
                  level |= 0x2;
                  level |= 0x4;
                  level |= 0x8;
                  level |= 0x10;
                  level |= 0x20;
                  level |= 0x40;
                  level |= 0x80;
                  level |= 0x100;
                  level |= 0x200;
                  level |= 0x1000;
                  level |= 0x4000;
                  level |= 0x8000;
                  level |= 0x10000;
                  level |= 0x20000;
                  level |= 0x40000;
                  level |= 0x80000;
                  level |= 0x100000;
                  level |= 0x200000;
                  level |= 0x400000;
                  level |= 0x800000;
               }
            // Added in every mode; as a module value it is 16777216, which tagForFlag maps to
            // DISPATCHER_TAG.
            level |= 0x1000000;
         }
      /**
       * Both tests are bitwise, so a module mask with several bits passes if any one of them is
       * set. The parameter named level hides the static field, so the field is read as
       * TraceLog.level. Example in debug mode: debug(128, ...) tests 8 and 128, both set, and
       * logs.
       */
      private static
      boolean isEnabled(int level, int moduleLevel )
         {
            return ( ( TraceLog.level & level) > 0 // either error, warning, debug
                    && (TraceLog.level&moduleLevel)>0 ); // and enabled for an active module
         }
      /**
       * Logs the message with a "trace" prefix, split into chunks if it is too long.
       *
       * @param text Message parts to log.
       */
      public static
      void trace(int moduleLevel, final Object... text)
         {
            // Uses level flag 16, the same as verbose, so trace and verbose are switched on
            // together.
            if ( isEnabled(16, moduleLevel ) )
               {
                  // Any Throwable from building or writing the lines is swallowed, so a logging
                  // call never throws into its caller.
                  try
                     {
                        final String[] textLines = buildMessages("trace", text);
                        for ( String line : textLines )
                           {
                              final StackTraceElement caller = callerStackFrame();
                              Log.v( tagForFlag( moduleLevel ), formatLogLine( caller, line ));
                           }
                     }
                  catch( Throwable ignored )
                     {}
               }
         }
      public static
      void verbose(int moduleLevel, final Object... text)
         {
            if ( isEnabled(16, moduleLevel ) )
               {
                  try
                     {
                        // No prefix, unlike trace; otherwise the output is the same.
                        final String[] textLines = buildMessages(null, text);
                        for( final String line : textLines )
                           {
                              final StackTraceElement caller = callerStackFrame();
                              Log.v( tagForFlag( moduleLevel ), formatLogLine( caller, line ) );
                           }
                     }
                  catch( Throwable ignored )
                     {}
               }
         }
      public static
      void debug( final int moduleLevel, final Object... text )
      {
         // Gated by level flag 8 and written with Log.d.
         if ( isEnabled(8, moduleLevel ) )
         {
            try
            {
               final String[] textLines = buildMessages(null, text);
               for( final String line : textLines )
               {
                  final StackTraceElement caller = callerStackFrame();
                  Log.d( tagForFlag( moduleLevel ), formatLogLine( caller, line ) );
               }
            }
            catch( Throwable ignored )
            {}
         }
      }
      public static
      void error( final int moduleLevel, final Object... text )
      {
         // Gated by level flag 1, the same flag logException uses.
         if( isEnabled( 1, moduleLevel ) )
         {
            try
            {
               final String[] textLines = buildMessages( null, text );
               for( final String line : textLines )
               {
                  final StackTraceElement caller = callerStackFrame();
                  Log.e( tagForFlag( moduleLevel ), formatLogLine( caller, line ) );
               }
            }
            catch( final Throwable ignored )
            {}
         }
      }
      public static
      void logException( final int moduleLevel, final Throwable e, final Object... text )
      {
         if( isEnabled( 1, moduleLevel ) )
         {
            try
            {
               final String[] textLines = buildMessages( null, text );
               for( final String line : textLines )
               {
                  final StackTraceElement caller = callerStackFrame();
                  // The throwable is attached to every chunk, so a message split into three chunks
                  // prints its stack trace three times.
                  Log.e( tagForFlag( moduleLevel ), formatLogLine( caller, line ), e );
               }
            }
            catch( final Throwable ignored )
            {}
         }
      }
      public static
      void warning( final int moduleLevel, final Object... text)
      {
         // Gated by level flag 2 and written with Log.w.
         if (isEnabled(2, moduleLevel ) )
         {
            try
            {
               final String[] textLines = buildMessages(null, text);
               for (String line : textLines) {
                  final StackTraceElement caller = callerStackFrame();
                  Log.w( tagForFlag(moduleLevel), formatLogLine(caller, line));
               }
            }
            catch( Throwable ignored )
            {}
         }
      }
      /** Strips the package from a fully qualified class name.
       * @param className
       * @return Short name of the class
       */
      private static String simpleClassName(String className)
         {
            int pos = className.lastIndexOf('.');
            // Only a dot after index 0 shortens the name: "a.b.Outer$Inner" becomes "Outer$Inner",
            // and a name without a dot is returned unchanged.
            if( pos > 0 )
               { className = className.substring(pos + 1); }
            return className;
         }
      /**
       * Prefixes the line with "Class.method:line" of the given stack frame.
       */
      private static String formatLogLine(StackTraceElement element, String line)
         {
            final StringBuilder sb = new StringBuilder();
            sb.append(simpleClassName(element.getClassName()));
            sb.append('.');
            sb.append(element.getMethodName());
            sb.append(':');
            sb.append(element.getLineNumber());
            if( null != line )
               {
                  sb.append( ' ' );
                  sb.append( line );
               }
            return sb.toString();
         }
      /** Map moduleLevel to its logcat tag.
       * @param moduleLevel
       * @return Tag linked to the module
       */
      private static
      String tagForFlag(int moduleLevel)
         {
            String tag;
            // Matches exact values, not bits, so a combined mask such as 160 (128 plus 32) falls
            // to DEFAULT_TAG even though isEnabled accepts it.
            switch( moduleLevel )
               {
                  case 2097152:
                     {
                        tag = DM_TAG;
                        break;
                     }
                  case 128:
                     {
                        tag = CONTROLLER_TAG;
                        break;
                     }
                  case 32:
                     {
                        tag = UI_TAG;
                        break;
                     }
                  case 4194304:
                     {
                        tag = CHATBOT_TAG;
                        break;
                     }
                  case 262144:
                     {
                        tag = INAPPBILLING_TAG;
                        break;
                     }
                  case 64:
                     {
                        tag = HTTP_TAG;
                        break;
                     }
                  case 4096:
                     {
                        tag = PARSER_TAG;
                        break;
                     }
                  case 16384:
                     {
                        tag = MEMORY_TAG;
                        break;
                     }
                  case 256:
                     {
                        tag = DATABASE_TAG;
                        break;
                     }
                  case 512:
                     {
                        tag = IMAGECACHE_TAG;
                        break;
                     }
                  case 32768:
                     {
                        tag = ADS_TAG;
                        break;
                     }
                  case 65536:
                     {
                        tag = NETWORK_TAG;
                        break;
                     }
                  case 2048:
                     {
                        tag = VIEWPAGER_TAG;
                        break;
                     }
                  case 16777216:
                     {
                        tag = DISPATCHER_TAG;
                        break;
                     }
                  default:
                     tag = DEFAULT_TAG;
               }
            return tag;
         }
      /**
       * Tags returned by tagForFlag, one per module value it names; DEFAULT_TAG covers every other
       * value.
       */
      private final static String CHATBOT_TAG = "mobi.zenraria.android.ru.CHATBOT";
      private final static String DEFAULT_TAG = "mobi.zenraria.android.ru";
      private final static String CONTROLLER_TAG = "mobi.zenraria.android.ru.CONTROLLER";
      private final static String UI_TAG = "mobi.zenraria.android.ru.UI";
      private final static String INAPPBILLING_TAG = "mobi.zenraria.android.ru.INAPPBILLING";
      private final static String HTTP_TAG = "mobi.zenraria.android.ru.HTTP";
      private final static String PARSER_TAG = "mobi.zenraria.android.ru.PARSER";
      private final static String MEMORY_TAG = "mobi.zenraria.android.ru.MEMORY";
      private final static String DATABASE_TAG = "mobi.zenraria.android.ru.DATABASE";
      private final static String IMAGECACHE_TAG = "mobi.zenraria.android.ru.IMAGECACHE";
      private final static String ADS_TAG = "mobi.zenraria.android.ru.ADS";
      private final static String NETWORK_TAG = "mobi.zenraria.android.ru.NETWORK";
      private final static String VIEWPAGER_TAG = "mobi.zenraria.android.ru.VIEWPAGER";
      private final static String DM_TAG = "mobi.zenraria.android.ru.DM";
      private final static String DISPATCHER_TAG = "mobi.zenraria.android.ru.DISPATCHER";
      /** Return a stackframe for a caller which calls the logging method. */
      private static
      StackTraceElement callerStackFrame()
         {
            // Index 4 relies on a fixed number of frames between the stack capture and the code
            // that called the public logging method. Each logging method calls this helper
            // directly, so adding a layer in between would report the wrong caller. A stack too
            // short for index 4 throws, and the callers' catch blocks swallow it.
            return Thread.currentThread().getStackTrace()[4];
         }
      /**
       * Array to string.
       *
       * @param a
       * @return
       */
      public static <T> String arrayToString(T[] a)
         {
            // Each element, null included, is followed by a comma: {1, 2} gives "[1,2,]", an empty
            // array gives "[]" and a null array gives "null".
            final StringBuilder b = new StringBuilder();
            if( null == a )
               {
                  b.append("null");
               }
            else
               {
                  b.append('[');
                  for( T t : a )
                     {
                        b.append(t).append(',');
                     }
                  b.append(']');
               }
            return b.toString();
         }
      /**
       * Joins the prefix and the message parts with spaces and splits the result
       * into 2048-character chunks.
       *
       * @param prefix
       *           Optional text to place in front of the message.
       * @param message
       *           Message to log.
       */
      private static
      String[] buildMessages(String prefix, Object... message)
      {
         final StringBuilder textBuffer = new StringBuilder();
         if (null != prefix)
         {
            textBuffer.append(prefix);
         }
         if (null != message)
         {
            for (Object text : message)
            {
               // A space goes before each part once the buffer holds any text. Prefix "trace" with
               // parts "code=" and 3 gives "trace code= 3"; without a prefix, the first part
               // starts the line.
               if (textBuffer.length() > 0)
               {
                  textBuffer.append(' ');
               }
               // Object arrays are expanded through arrayToString; primitive arrays are not
               // Object[] and keep their default toString.
               if( text instanceof Object[] )
               {
                  text = arrayToString((Object[])text);
               }
               if (null != text)
               {
                  textBuffer.append(text.toString());
               }
               else
               {
                  textBuffer.append("null");
               }
            }
         }
         final String fullText = textBuffer.toString();
         final int maxSize = 2048;
         // There is one bin more than the count of full chunks. 5000 characters give 0 to 2048,
         // 2048 to 4096 and 4096 to 5000. Exactly 4096 characters add a third, empty chunk, and an
         // empty message still yields one empty line.
         final int bins = fullText.length() / maxSize + 1;
         final String[] lines = new String[bins];
         for (int binIndex = 0; binIndex < lines.length; ++binIndex)
         {
            final int endIndex = Math.min((binIndex + 1) * maxSize, fullText.length());
            lines[binIndex] = fullText.substring(binIndex * maxSize, endIndex);
         }
         return lines;
      }
      public static
      String stackTraceToString(Throwable throwable)
      {
         final StringWriter writer = new StringWriter();
         // The trace, including any causes, is printed into the in-memory writer rather than to a
         // stream.
         throwable.printStackTrace( new PrintWriter(writer) );
         return writer.toString();
      }
      public static
      File createLogFile()
      {
         final String httpLogPath = Environment.getExternalStorageDirectory()+"/httplogs";
         final File dirProbe = new File( httpLogPath );
         // The directory is created only when missing, and mkdir's result is not checked; if it
         // cannot be made, createNewFile fails with the IOException handled below.
         if( !dirProbe.exists() )
         {
            dirProbe.mkdir();
         }
         // The name is the current System.nanoTime reading, so each call gets a new file unless
         // two calls read the same value.
         final File file = new File( httpLogPath+"/"+System.nanoTime() );
         try
         {
            // A false result, meaning the file already existed, is ignored, and that file is
            // returned.
            file.createNewFile();
         }
         catch( IOException e )
         {
            // rethrown as is, without declaring it
            throw TraceLog.<RuntimeException>sneakyThrow( e );
         }
         return file;
      }
      @SuppressWarnings( "unchecked" )
      private static <T extends Throwable> RuntimeException sneakyThrow( Throwable throwable ) throws T
      {
         // At the call site T is inferred as RuntimeException, so the compiler accepts the checked
         // IOException without a declaration. The cast is erased at run time, so the original
         // exception is thrown unchanged. The RuntimeException return type only lets callers write
         // throw so the compiler sees that branch end; this method never returns normally.
         throw (T)throwable;
      }
      public static
      String uriToString( Uri uri )
      {
         String result;
         // A null uri gives null instead of throwing.
         if( null == uri )
         {
            result = null;
         }
         else
         {
            result = uri.toString();
         }
         return result;
      }
   }
