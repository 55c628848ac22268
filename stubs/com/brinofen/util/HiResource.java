/* Stand-in for the transaction server's class (not part of this module): finds a resource under the work dir, else on the classpath. */
package com.brinofen.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class HiResource {
    public static URL getResource(String name) {
        File file = new File(HiICSProperty.getWorkDir(), name);
        if (file.isFile()) {
            try {
                return file.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(name, e);
            }
        }
        return HiResource.class.getClassLoader().getResource(name);
    }
}
