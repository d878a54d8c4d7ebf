/*
 * Serves the game's texts by numeric id. The first get loads the whole table from the UTF-8
 * resource into a static Hashtable. Later calls only look the id up and fill its placeholders
 * through formatText. load splits each line at its first '=' and stores the text under the parsed
 * id.
 */
package garmelix.text;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of the game by id, from the table /garmelix/text/strings.txt: one "id=text" line each,
 * UTF-8. Format texts carry the placeholders {0}, {1}, ...
 */
public final class Strings {
    private static Hashtable table = null;

    public static String get(int id, String[] args) {
        if (table == null) {
            load();
        }
        String text = (String) table.get(new Integer(id));
        if (text == null) {
            // An absent id, say 42, yields "#42", which still goes through formatText.
            text = "#" + id;
        }
        return formatText(text, args);
    }

    public static String formatText(String text, String[] args) {
        if (text == null || args == null) {
            return text;
        }
        for (int i = 0; i < args.length; ++i) {
            String mark = "{" + i + "}";
            int at;
            // Every occurrence is replaced: "{0} and {0}" with {"x"} gives "x and x".
            while ((at = text.indexOf(mark)) >= 0) {
                text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
            }
        }
        return text;
    }

    private static synchronized void load() {
        Hashtable texts = new Hashtable();
        try {
            InputStream in = Strings.class.getResourceAsStream("/garmelix/text/strings.txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // End of stream flushes the last line even when it has no trailing newline.
                if (c == '\n' || c == -1) {
                    String entry = line.toString().trim();
                    int at = entry.indexOf('=');
                    if (at > 0 && !entry.startsWith("#")) {
                        // A non-numeric id makes Integer.valueOf throw, which ends the reading and
                        // keeps the texts stored before it. The text comes from the untrimmed
                        // line, so spaces after '=' and a trailing '\r' remain.
                        texts.put(Integer.valueOf(entry.substring(0, at).trim()), line.toString().substring(line.toString().indexOf('=') + 1));
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after a failure, so a missing resource leaves an empty table that is not loaded
        // again.
        table = texts;
    }
}
