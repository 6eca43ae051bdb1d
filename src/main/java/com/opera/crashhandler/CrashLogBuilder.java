package com.opera.crashhandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Reads an Android tombstone and builds an Opera log from it.
 */
public final class CrashLogBuilder
{
    private String signalLine;
    private String registers;
    private String stackDump;
    private String callStack;
    private CrashInfo crashInfo;

    private HashMap symbolCache;

    private enum ParseState { SEARCH_SIGNAL, SEARCH_REGISTERS, SEARCH_CALLSTACK }

    /*
     * Tries to read an inputstream and append each line with a newline.
     */
    public static String readStream(InputStream is)
            throws IOException
    {
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder text = new StringBuilder();

        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                text.append(line);
                text.append("\n");
            }
        } catch (IndexOutOfBoundsException e)
        {
            // Any partial text is dropped and null is returned. On success every line, the last
            // included, ends with "\n".
            reader.close();
            return null;
        }

        reader.close();
        return text.toString();
    }

    public CrashLogBuilder(CrashInfo ci)
    {
        crashInfo = ci;
        symbolCache = new HashMap();
    }

    /*
     * Creates an Opera log. The input should be an Android tombstone, but for
     * a Java crash the Java stacktrace is used instead.
     *
     * Boolean nativeCrash: If true, we're dealing with a native crash,
     * otherwise a Java crash.
     * String data: This should contain the contents of the tombstone or logcat.
     */
    public final void appendReport(boolean nativeCrash, String data, StringBuilder report)
    {
        if (report == null) return;
        // An IOException stops the report where it is, and what was already appended stays.
        try
        {
            // Extract first two numbers from version name
            Pattern pattern = Pattern.compile("(^[0-9]+\\.[0-9]+)");
            Matcher matcher = pattern.matcher(crashInfo.getVersionName());
            // "12.1.3" gives "12.1", and a name that does not start with digits gives "XX.XX".
            String versionStr = matcher.lookingAt() ? matcher.group(0) : "XX.XX";

            signalLine = "OPERA-CRASHLOG V1 Unknown " + versionStr + " " +
                    crashInfo.getVersionCode() + " Android " + CrashInfo.getCpuAbi() + "/" +
                    CrashInfo.getAndroidCodename() + "\n";

            int header = report.length();
            if (nativeCrash) {
                appendLogChunks(report, data);
            } else {
                report.append("Java stacktrace:\n" + data + "\n");
            }
            // Written once the tombstones are parsed, since parsing adds their signal text to it.
            report.insert(header, signalLine + "\n\n");
            report.append("Open tabs:\n");
            report.append(CrashInfo.getOpenTabsText() + "\n");
            report.append("Extra Info:\n");
            report.append(crashInfo.buildExtraInfo() + "\n");
            // This is the call stack of the last tombstone parsed.
            if (nativeCrash) {
                report.append("-----------CALLSTACK----------\n");
                report.append(callStack + "\n");
            }
        }
        catch (IOException e) {}
    }

    private void appendLogChunks(StringBuilder template, String data) throws IOException
    {
        BufferedReader reader =
            new BufferedReader(new StringReader(data), 8192);

        StringBuilder logChunk = new StringBuilder();
        List logChunks = new ArrayList();
        String line;
        int nonOperaChunks = 0;
        boolean searching = false;

        while ((line = reader.readLine()) != null)
        {
            // The "> 0" test means the marker must follow a prefix, as it does in a logcat line. A
            // line that starts with the marker does not open a tombstone.
            if (searching == false &&
                    line.indexOf("*** *** *** ***") > 0)
            {
                searching = true;
            }

            /**
             * A tombstone starts at a line containing "*** *** *** ***".
             * While inside one, nonOperaChunks counts the lines in a row
             * that don't contain "I/DEBUG   (". Once more than 100 such
             * lines have passed, the current log chunk is closed.
             */
            if (nonOperaChunks > 100 && searching)
            {
                // This check runs before the current line is looked at, so the line that closes a
                // chunk is never collected itself.
                logChunks.add(logChunk.toString());
                logChunk = new StringBuilder();
                searching = false;
                nonOperaChunks = 0;
            }

            // Collect the DEBUG lines of the current tombstone
            if (searching)
            {
                if (line.indexOf("I/DEBUG   (") < 0)
                {
                    // Not a DEBUG line: count it and leave it out
                    ++nonOperaChunks;
                    continue;
                }
                logChunk.append(line);
                logChunk.append("\n");
                nonOperaChunks = 0;
            }
        }

        // Keep the last tombstone if it is still open
        if (searching && logChunk.length() > 0)
        {
            logChunks.add(logChunk.toString());
        }

        /**
         * Each collected tombstone gets its own register, stack dump and
         * library sections.
         */
        if (logChunks.size() > 0)
        {
            Iterator it = logChunks.iterator();
            while(it.hasNext()) {
                parseTombstone((String) it.next());
                appendDumpSections(template);
            }
        } else {
            // With no tombstone the sections are still written once, holding whatever the last
            // parse left.
            appendDumpSections(template);
        }
    }

    private void appendDumpSections(StringBuilder template)
    {
        template.append("Registers:\n");
        template.append(registers + "\n");
        template.append("Stack dump:\n");
        template.append(stackDump + "\n");
        template.append("Used libraries:\n");
        // getProcMaps is built only once, so every section lists the same libraries.
        template.append(CrashInfo.getProcMaps() + "\n");
    }

    /**
     * Appends one stack-dump line and returns sp moved on by 4 bytes, one 32-bit word per frame. A
     * pc of 0x12345 in a library loaded at 0x40000000 is written as 40012345. When no load address
     * is found, the pc stays relative.
     */
    private long appendFrame(long sp, long pc, String lib)
    {
        long loaded = -1;
        if (symbolCache.containsKey(lib) == true)
        {
            loaded = (Long) symbolCache.get(lib);
        } else {
            loaded = CrashInfo.findLoadAddress(lib);
            // Misses (-1) are cached too, so each library is looked up once per builder.
            symbolCache.put(lib, loaded);
        }

        if (loaded != -1)
        {
            pc += loaded;
        }
        stackDump += String.format("%08x %08x %s\n", sp, pc, lib);

        return sp + 4;
    }

    /**
     * Walks three states: the signal line, the register lines, then the frames up to "stack:".
     * Each state swaps in the pattern for the next kind of line. The new pattern applies from the
     * following line, because matchRx was made from the old one.
     */
    private void parseTombstone(String data) throws IOException
    {
        BufferedReader reader =
            new BufferedReader(new StringReader(data), 8192);

        long sp = -1;

        ParseState state = ParseState.SEARCH_SIGNAL;
        // These are reset for each tombstone so that its sections hold only its own data.
        registers = "";
        stackDump = "";
        callStack = "";

        Pattern generic =
            Pattern.compile("^(I/DEBUG\\s+\\(\\s*[0-9]+\\):\\s+)" +
                            "(signal\\s+[0-9]+)(.*)$");
        // Rewrites "r0 00000001  r1 bef01234" as "r0=00000001  r1=bef01234".
        Pattern multiplereg =
            Pattern.compile("([a-z0-9]{2,4})(\\s+)([0-9a-f]{8,16})");

        String line;
        while ((line = reader.readLine()) != null)
        {
            Matcher matchRx = generic.matcher(line);

            if (state == ParseState.SEARCH_SIGNAL &&
                matchRx.matches())
            {
                // We matched the signal string lines, prepare for the next set
                signalLine += matchRx.group(2) + matchRx.group(3);

                generic =
                    Pattern.compile("^(I/DEBUG\\s+\\(\\s*[0-9]+\\):\\s+)" +
                                    "(r[0-9]|ip|d[0-9]{1,2}|scr)" +
                                    "(.*)$");
                state = ParseState.SEARCH_REGISTERS;
            } else if (state == ParseState.SEARCH_REGISTERS)
            {
                // We are at a stack frame line
                if (line.indexOf("#00") > 0)
                {
                    generic =
                        Pattern.compile("^(I/DEBUG\\s+\\(\\s*[0-9]+\\):\\s+)" +
                                        "(#[0-9]{2})\\s+pc\\s+" +
                                        "([0-9a-f]{8})\\s+(.*)$");

                    // We found a callstack header line, prepare for frames
                    Matcher sprx = Pattern.compile("sp=([0-9a-f]{8})").matcher(registers);
                    if (sprx.find()) {
                        sp =  Long.parseLong(sprx.group(1), 16);
                    }

                    Matcher matchCallStack = generic.matcher(line);
                    state = ParseState.SEARCH_CALLSTACK;
                    if (matchCallStack.matches())
                    {
                        callStack +=
                            matchCallStack.group(2) + " " +
                            matchCallStack.group(3) + " " +
                            matchCallStack.group(4) + "\n";
                        sp = appendFrame(sp, Long.parseLong(matchCallStack.group(3), 16), matchCallStack.group(4));
                    }

                    continue;
                }

                if (matchRx.matches())
                {
                    Matcher multiple = multiplereg.matcher(matchRx.group(2) + matchRx.group(3));
                    registers += multiple.replaceAll("$1=$3") + "\n";
                }

            } else if (state == ParseState.SEARCH_CALLSTACK)
            {
                // Process callstack frames up to the 'stack:' part
                if (line.indexOf("stack:") > 0)
                    break;

                if (matchRx.matches())
                {
                    callStack +=
                            matchRx.group(2) + " " +
                            matchRx.group(3) + " " +
                            matchRx.group(4) + "\n";
                    sp = appendFrame(sp, Long.parseLong(matchRx.group(3), 16), matchRx.group(4));
                }
            }
        }

    }
}
