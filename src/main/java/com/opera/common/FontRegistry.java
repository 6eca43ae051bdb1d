package com.opera.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Provides access to fonts found on the system.
 * The implementation tries to extract useful information out of
 * the systems such as tablets and phones running Android.
 *
 */
public final class FontRegistry
{
    /**
     * Contains a collection of font files sorted by a priority
     * based on an educated guess.
     */
    private static ArrayList fontFiles = null;

    /**
     * Contains the name of the default font name.
     */
    private static String defaultFontName = null;

    /**
     * Returns the collected font files sorted by a priority.
     *
     * @return A collection of font files sorted by priority.
     */
    public static Collection getFontFiles()
    {
        // Null until loadFontList has completed. It holds File objects in priority order.
        return fontFiles;
    }

    /**
     * Returns the name of a font that should be used as the default font
     * on the system.
     *
     * @return The default font name.
     */
    public static String getDefaultFontName()
    {
        // Null until loadFontList runs. It stays null afterwards when none of the Japanese
        // candidate files exist, whatever the locale.
        return defaultFontName;
    }

    /**
     * Returns the path of the directory that the system fonts are listed from.
     *
     * @return The system font directory path.
     */
    public static String getDirectoryPath()
    {
        return System.getProperty("drarino.font.dir", "/system/fonts/");
    }

    /**
     * Loads the list of font files and sorts them by priority.
     *
     * @throws OperaException
     *             If no system fonts found from neither /system/fonts/ nor the
     *             override folder.
     */
    public static void loadFontList() throws OperaException
    {
        // Formulate a list of all fonts found.
        List files = new ArrayList();
        // Null when there is no override file or it cannot be read.
        String fontOverrideFolder = readFontOverride();

        // The order here is deliberate. The font listing code
        // uses the first file found as highest priority.
        files.addAll(
            fontOverrideFolder != null ? listFontFiles(new File(fontOverrideFolder), false) : new ArrayList());
        // The override folder is searched only at its top level; the system folder is searched
        // recursively. Duplicate names from both are all kept.
        files.addAll(listFontFiles(new File(getDirectoryPath()), true));

        if (files.size() == 0)
        {
            throw new OperaException("No font files found");
        }

        // Collect file names in order to select a few fonts.
        HashSet fileNames = new HashSet();

        for (Iterator iter = files.iterator(); iter.hasNext();)
        {
            File file = ((File) iter.next());
            fileNames.add(file.getName());
        }

        // Find the first available one and count that as the default font.
        boolean isJapanese =
            Locale.getDefault().getLanguage().startsWith("ja");

        // If Japanese, give it a higher priority than fallback.
        String japaneseBaseFont =
            (String) findFirstAvailable(
                new String[] {
                    "DroidSansJapanese.ttf",
                    "MTLmr3m.ttf",
                    "MTLc3m.ttf",
                    "RyoGothicPlusN-Medium.otf"
                },
                fileNames);

        // Base font, used on most other platforms
        String fallbackFont = (String) findFirstAvailable(
            new String[] {"DroidSansFallback.ttf"}, fileNames);

        // The locale decides which of the two fonts ranks HIGH and which ranks MEDIUM. Either may
        // be null if its files are absent, and then it matches no name.
        String highFont = isJapanese ? japaneseBaseFont : fallbackFont;
        String mediumFont = isJapanese ? fallbackFont : japaneseBaseFont;

        // Assign a priority to the fonts to mark some fonts as more preferred.
        ArrayList fileQueue = new ArrayList();

        for (Iterator iter = files.iterator(); iter.hasNext();)
        {
            File file = (File) iter.next();
            String name = file.getName();

            if (name.equals(highFont))
            {
                // A priority match is checked before the DroidSans prefix. A high or medium font
                // whose name starts with DroidSans therefore gets its assigned priority rather
                // than the DroidSans one.
                fileQueue.add(new FontFile(file, FontPriority.HIGH));
            }
            else if (name.equals(mediumFont))
            {
                fileQueue.add(new FontFile(file, FontPriority.MEDIUM));
            }
            else if (name.startsWith("DroidSans"))
            {
                // Various DroidSans font variants; the subset font is skipped.
                if (!name.equals("DroidSans_Subset.ttf"))
                {
                    fileQueue.add(new FontFile(file,
                        name.equals("DroidSans.ttf")
                            ? FontPriority.HIGHEST
                            : FontPriority.HIGH));
                }
            }
            else if ((name.startsWith("Sky")
                && highFont != null
                && mediumFont != null)
                || name.equals("Clockopia.ttf"))
            {
               // Skip the Sky* fonts when both the high and the medium
               // font are available, and always skip Clockopia.ttf.
            }
            else
            {
                // Add all remaining font files.
                fileQueue.add(new FontFile(file, FontPriority.LOW));
            }
        }

        // Sort the file queue using the priorities.
        Collections.sort(fileQueue, new FontPriorityComparator());
        // Collections.sort is stable, so files of equal priority keep their discovery order:
        // override folder first, then system fonts.
        defaultFontName = japaneseBaseFont;
        fontFiles = new ArrayList();

        for (Iterator iter = fileQueue.iterator(); iter.hasNext();)
        {
            FontFile ff = (FontFile) iter.next();
            fontFiles.add(ff.file);
        }
    }

    /**
     * Returns a user defined path to the directory containing font files,
     * read from the system settings' font file if it exists.
     *
     * @return The directory path read from the settings file, or null.
     */
    private static String readFontOverride()
    {
        // Only the first line of the file is used, with surrounding whitespace trimmed.
        String result = null;
        BufferedReader reader = null;

        try
        {
            File senseFontSetting =
                new File("/data/data/com.android.settings/app_fonts/sans.loc");

            if (senseFontSetting.exists())
            {
                reader = new BufferedReader(new FileReader(senseFontSetting));
                String maybeDirectoryPath = reader.readLine();

                // Check that something was read.
                if (maybeDirectoryPath != null)
                {
                    result = maybeDirectoryPath.trim();
                }
            }
        }
        catch (SecurityException se)
        {
            // Ignored; no override is used.
        }
        catch (IOException ioe)
        {
            // Ignored; no override is used.
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioe)
                {
                    // Ignored.
                }
            }
        }

        return result;
    }

    /**
     * Lists font files in the given path.
     *
     * @param path The filesystem location that should be searched.
     * @param recursive Whether subdirectories are searched as well.
     * @return A list of font files found in the directory.
     */
    private static List listFontFiles(File path, boolean recursive)
    {
        // Never returns null. A missing path or a non-directory gives an empty list, so callers
        // can addAll directly.
        List result = null;

        if (path != null && path.isDirectory())
        {
            try
            {
                result = new ArrayList();

                // listFiles returns null on an I/O error. In that case the list stays empty and
                // subdirectories are not visited.
                File[] fontFiles = path.listFiles(new FontFileFilter());

                if (fontFiles != null)
                {
                    result.addAll(Arrays.asList(fontFiles));

                    if (recursive)
                    {
                        // Descend in to all subdirectories.
                        File[] directories = path.listFiles(new DirectoryFilter());

                        if (directories != null)
                        {
                            for (File subPath : directories)
                            {
                                result.addAll(listFontFiles(subPath, recursive));
                            }
                        }
                    }
                }
            }
            catch (SecurityException se)
            {
                // Fail silently.
            }
        }
        else
        {
            result = new ArrayList();
        }

        return result;
    }

    /**
     * Finds the first of the given name variants from the set of
     * available alternatives.
     *
     * @param fontFileNames An array of font file names.
     * @param availableFileNames A set of available file names.
     * @return The first available font name.
     */
    private static Object findFirstAvailable(
        Object[] fontFileNames,
        Collection availableFileNames)
    {
        Object result = null;

        // The array order is the preference order. For example, if both MTLmr3m.ttf and MTLc3m.ttf
        // exist, MTLmr3m.ttf is returned. The result is null when none exist.
        for (Object variant : fontFileNames)
        {
            if (availableFileNames.contains(variant))
            {
                result = variant;
                break;
            }
        }

        return result;
    }
}
