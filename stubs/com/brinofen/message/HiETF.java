/* Stand-in for the transaction server's class (not part of this module): a message body, a tree of named nodes with text values. */
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
    private final String name;
    private String value;
    private final List<HiETF> children = new ArrayList<HiETF>();

    public HiETF(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public HiETF addNode(String nodeName) {
        return addNode(nodeName, null);
    }

    public HiETF addNode(String nodeName, String nodeValue) {
        HiETF node = new HiETF(nodeName, nodeValue);
        children.add(node);
        return node;
    }

    public HiETF getChildNode(String nodeName) {
        for (HiETF child : children) {
            if (child.name.equals(nodeName))
                return child;
        }
        return null;
    }

    public boolean isExist(String nodeName) {
        return getChildNode(nodeName) != null;
    }

    public String getChildValue(String nodeName) {
        HiETF child = getChildNode(nodeName);
        return child == null ? null : child.value;
    }

    public void setChildValue(String nodeName, String nodeValue) {
        HiETF child = getChildNode(nodeName);
        if (child == null)
            addNode(nodeName, nodeValue);
        else
            child.value = nodeValue;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        StringBuilder text = new StringBuilder("<").append(name).append(">");
        if (value != null)
            text.append(value);
        for (HiETF child : children)
            text.append(child);
        return text.append("</").append(name).append(">").toString();
    }
}
