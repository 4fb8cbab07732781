package game;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The game's text, one UTF-8 file per language (/lang0.txt, /lang1.txt, ...): line n is string n.
 * /languages.txt names the languages, one a line.
 */
public final class Strings {

    public static String[] languageNames;
    public static int languageCount;

    private static String[] current = new String[0];

    public static String get(int id) {
        // Any id past the loaded lines gives an empty string, and so does every id before select()
        // has run.
        return id < current.length ? current[id] : "";
    }

    public static void loadLanguageNames() {
        // An unreadable list gives a count of 0.
        languageNames = lines("/languages.txt");
        languageCount = languageNames.length;
    }

    public static void select(int i) {
        // If the file cannot be read, every later get() returns an empty string, yet the language
        // number is still stored.
        current = lines("/lang" + i + ".txt");
        GameConfig.language = i;
    }

    /**
     * Reads a UTF-8 text resource.
     *
     * @return its lines without line ends; none when it cannot be read
     */
    static String[] lines(String name) {
        Vector lines = new Vector();
        try {
            // Any failure while opening or reading ends in the catch below; lines finished before
            // it are kept.
            InputStream in = Strings.class.getResourceAsStream(name);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                // Blank lines still become entries, so line n stays string n. '\r' is dropped, so
                // CRLF files read the same.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // Keeps a last line that has no line end; a trailing line end adds no empty line.
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * @return the whole numbers in s, in order; any other character separates them
     */
    static int[] numbers(String s) {
        Vector found = new Vector();
        // -1 means no digit seen yet, so 0 is a number and not a marker.
        int value = -1;
        // One step past the end reads a space, which ends a number at the end of s. "a 100 0 1"
        // gives {100, 0, 1}; "-5" gives {5}. Very long digit runs wrap as int arithmetic does.
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + (c - '0');
            } else if (value >= 0) {
                found.addElement(new Integer(value));
                value = -1;
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) found.elementAt(i)).intValue();
        }
        return result;
    }
}
