/*
 * Static helpers for the file transfer code: parsing a key=value;key=value string into a map,
 * decrypting the USR_PSWD entry in place with DES, drawing a unique number from a database
 * sequence, and testing whether a path is absolute.
 */
package com.brinofen.scm.utils;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.encrypt.DES;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.scm.HiSCMMessageCode;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiVfsUtils {
    private static Logger logger = Logger.getLogger(HiVfsUtils.class);

    /**
     * 处理拓展参数
     * 
     * @param paramStr
     * @param cfgParam
     */
    public static void extraExtParam(String paramStr,
                                     HashMap<String, String> cfgParam) {
        // Pairs that do not split into exactly two parts are skipped, so "A=1;B;C=x=y" stores only
        // A=1; an existing key is overwritten.
        String[] strParams = paramStr.split(";");
        String[] sPair;
        for (String sParam : strParams) {
            sPair = sParam.split("\\=");
            if (sPair.length == 2)
                cfgParam.put(sPair[0], sPair[1]);
        }
    }

    public static void decryptDesAuth(HashMap<String, String> param)
                                                                    throws HiException {
        try {
            DES des = new DES();
            // Only USR_PSWD is replaced, with its decrypted text; any DES failure is wrapped as
            // SCM_DES_EXPRECTION.
            if (param.get("USR_PSWD") != null)
                param.put("USR_PSWD", des.decrypt(param.get("USR_PSWD")));
        } catch (Exception e) {
            throw new HiException(HiSCMMessageCode.SCM_DES_EXPRECTION, e.getMessage(), e);
        }
    }

    /**
     * 从序列PUBSIDN生成UNIQUENO
     * 
     * @return String
     */
    public static String getUniqueNo(HiDataBaseUtil db) throws HiException {
        // Reads the next value of sequence PUBSIDN through dual; a missing ID raises
        // SCM_ERR_GETUNIQUENO.
        HashMap<String, String> map = db
            .readRecord("select PUBSIDN.NEXTVAL ID from dual");

        String strNo = map.get("ID");

        if (strNo == null) {
            if (logger.isDebugEnabled())
                logger.debug("getUniqueNo: [ID=" + strNo + "]");

            throw new HiException(HiSCMMessageCode.SCM_ERR_GETUNIQUENO, strNo);
        }

        return strNo;
    }

    /**
     * 判断是否为绝对路径
     * 
     * @param sPath
     */
    public static boolean IsAbsulatePath(String sPath) {
        // Backslashes become slashes first, so "C:\dir\f" and "/dir/f" both match. A bare "/" or a
        // relative "dir/f" does not match, because a slash must start the path and at least one
        // character must follow it.
        String pathstr = sPath.replaceAll("\\\\", "/").trim();
        Pattern p = Pattern.compile("(^[a-zA-Z]:)?/.+(/$)?");
        Matcher m = p.matcher(pathstr);
        return m.matches();
    }

}
