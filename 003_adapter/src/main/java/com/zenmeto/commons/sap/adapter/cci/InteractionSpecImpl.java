package com.zenmeto.commons.sap.adapter.cci;

import javax.resource.cci.InteractionSpec;

/**
 * Interaction specification instance represents the target function's name to
 * be executed.
 * 
 */
public class InteractionSpecImpl implements InteractionSpec {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 6665156471726066088L;

    /**
     * Maximum time to wait for application response
     */
    private long executionTimeout;

    /**
     * Function name
     */
    private String functionName;

    /**
     * Constructor
     */
    public InteractionSpecImpl() {

    }

    /**
     * Constructor
     * 
     * @param functionName
     *            Function name
     */
    public InteractionSpecImpl(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Returns the maximum time to wait for application function response
     * 
     * @return executionTimeout
     */
    public long getExecutionTimeout() {
        return this.executionTimeout;
    }

    /**
     * Sets the maximum time to wait for application function response
     * 
     * @param executionTimeout
     *            Execution timeout
     */
    public void setExecutionTimeout(long executionTimeout) {
        this.executionTimeout = executionTimeout;
    }

    /**
     * Returns the function name
     * 
     * @return functionName
     */
    public String getFunctionName() {
        return this.functionName;
    }

    /**
     * Sets the function name
     * 
     * @param functionName
     *            Function name
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * hash Code
     * 
     * @return int
     */
    public int hashCode() {
        // hashCode and equals use the same two fields. A field added to one must be added to the
        // other.
        final int PRIME = 31;
        int result = 1;
        // Folds the 64-bit timeout into 32 bits by XOR of its high and low halves, as
        // Long.hashCode does. For timeout 5000 and a null name: 31 * (31 * 1 + 5000) + 0 = 155961.
        result = PRIME * result + (int) (this.executionTimeout ^ (this.executionTimeout >>> 32));
        // A null name contributes 0, which matches equals treating two null names as equal.
        result = PRIME * result + ((this.functionName == null) ? 0 : this.functionName.hashCode());
        return result;
    }

    /**
     * equals
     * 
     * @param obj
     *            Object to compare
     * @return boolean
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance is never equal to an
        // InteractionSpecImpl and equals stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        InteractionSpecImpl other = (InteractionSpecImpl) obj;
        if (this.executionTimeout != other.executionTimeout) {
            return false;
        }
        if (this.functionName == null) {
            if (other.functionName != null) {
                return false;
            }
        } else if (!this.functionName.equals(other.functionName)) {
            return false;
        }
        return true;
    }

    /**
     * toString
     * 
     * @return String
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("InteractionSpecImpl[");
        buffer.append("executionTimeout = ").append(this.executionTimeout);
        buffer.append(" functionName = ").append(this.functionName);
        buffer.append("]");
        return buffer.toString();
    }

}
