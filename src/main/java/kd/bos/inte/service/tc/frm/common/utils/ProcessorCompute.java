/*
 * Mutable holder pairing a processor class name with an integer match degree, with plain accessors
 * and no validation.
 */
package kd.bos.inte.service.tc.frm.common.utils;

public class ProcessorCompute {

    /**
     * Stays 0 until it is set.
     */
    private int matchDegree;

    private String processClass;

    public int getMatchDegree() {
        return matchDegree;
    }

    public String getProcessClass() {
        return processClass;
    }

    public void setMatchDegree(int matchDegree) {
        this.matchDegree = matchDegree;
    }

    public void setProcessClass(String processClass) {
        this.processClass = processClass;
    }
}
