/* Stand-in for the transaction server's class (not part of this module): parses a configuration file with Commons Digester's XML rules. */
package com.brinofen.parse;

import com.brinofen.exception.HiException;

import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

public class HiCfgFile {
    private final Object rootInstance;

    private HiCfgFile(Object rootInstance) {
        this.rootInstance = rootInstance;
    }

    public static HiCfgFile getDefaultCfgFile(URL fileUrl, URL rulesUrl, String type, String name) throws HiException {
        if (fileUrl == null)
            throw new HiException("SCM00112", type + " file: " + name);
        try {
            Digester digester = DigesterLoader.createDigester(rulesUrl);
            return new HiCfgFile(digester.parse(fileUrl.openStream()));
        } catch (Exception e) {
            throw new HiException("SCM00112", fileUrl.toString(), e);
        }
    }

    public Object getRootInstance() {
        return rootInstance;
    }
}
