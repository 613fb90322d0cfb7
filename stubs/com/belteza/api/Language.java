// Stand-in for the host application's translations: not part of the plug-in.
package com.belteza.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Language {

    /**
     * Reads the key from the language file lang/&lt;file&gt;.properties on the class path.
     */
    public static String getTranslatedText(String file, String key) {
        Properties texts = new Properties();
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("lang/" + file + ".properties")) {
            texts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts.getProperty(key);
    }
}
