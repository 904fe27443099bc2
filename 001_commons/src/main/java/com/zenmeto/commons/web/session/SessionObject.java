package com.zenmeto.commons.web.session;

import java.io.Serializable;
import java.util.Collection;
import java.util.Stack;

/**
 * Per-session state shared between screens. Objects put in list or on the stack must be
 * serializable for the session itself to be serialized.
 */
public class SessionObject implements Serializable {
    private static final long serialVersionUID = -3207229170369146303L;
    private Collection list;
    private String goBackForwardName;
    private Boolean confirm;
    private Stack findCallerStack = new Stack();
    private String flag;
    /**
     * Clears every field, so a reset object behaves like a new one.
     */
    public void reset(){
        this.setList(null);
        this.setGoBackForwardName(null);
        this.setConfirm(null);
        // Replaces the stack rather than clearing it, so a stack fetched earlier through
        // getFindCallerStack keeps its old contents.
        this.findCallerStack = new Stack();
        this.setFlag(null);
    }
    /**
     * @return Returns the list.
     */
    public Collection getList() {
        return list;
    }
    /**
     * @param list The list to set.
     */
    public void setList(Collection list) {
        this.list = list;
    }
    /**
     * @return Returns the goBackForwardName.
     */
    public String getGoBackForwardName() {
        return goBackForwardName;
    }
    /**
     * @param goBackForwardName The goBackForwardName to set.
     */
    public void setGoBackForwardName(String goBackForwardName) {
        this.goBackForwardName = goBackForwardName;
    }
    /**
     * @return Returns the confirm.
     */
    public Boolean getConfirm() {
        return confirm;
    }
    /**
     * @param confirm The confirm to set.
     */
    public void setConfirm(Boolean confirm) {
        this.confirm = confirm;
    }
    /**
     * @return Returns the findCallerStack.
     */
    public Stack getFindCallerStack() {
        return findCallerStack;
    }
    /**
     * @return Returns the flag.
     */
    public String getFlag() {
        return flag;
    }
    /**
     * @param flag The flag to set.
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }
}
