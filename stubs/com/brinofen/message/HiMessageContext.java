/* Stand-in for the transaction server's class (not part of this module): the state of one transaction. */
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiMessageContext {
    private HiMessage currentMsg;
    private final HiDataBaseUtil dataBaseUtil;
    private final Map<String, Object> paras = new HashMap<String, Object>();
    private final List<String> msgCodes = new ArrayList<String>();

    public HiMessageContext(HiMessage msg, HiDataBaseUtil dataBaseUtil) {
        this.currentMsg = msg;
        this.dataBaseUtil = dataBaseUtil;
    }

    public HiMessage getCurrentMsg() {
        return currentMsg;
    }

    public void setCurrentMsg(HiMessage msg) {
        this.currentMsg = msg;
    }

    public HiDataBaseUtil getDataBaseUtil() {
        return dataBaseUtil;
    }

    public Object getPara(String name) {
        return paras.get(name);
    }

    public void setPara(String name, Object value) {
        paras.put(name, value);
    }

    /** The message codes that the functions recorded, in order. */
    public List<String> getMsgCodes() {
        return msgCodes;
    }
}
