/*
 * Stand-in for the transaction server's class (not part of this module): the settings, read from the
 * properties file named by the system property scm.config (default scm.properties in the current
 * directory); a system property of the same name wins over the file.
 */
package com.brinofen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HiICSProperty {
    private static final Properties settings = new Properties();

    static {
        File file = new File(System.getProperty("scm.config", "scm.properties"));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public static String getProperty(String name, String defaultValue) {
        String value = System.getProperty(name, settings.getProperty(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** The setting workDir as an absolute path, by default the current directory. */
    public static String getWorkDir() {
        return new File(getProperty("workDir", ".")).getAbsoluteFile().toPath().normalize().toString();
    }
}
