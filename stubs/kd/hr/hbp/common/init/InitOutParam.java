// Stand-in for the init framework's output: per source row an error or a success, and the handled ids.
package kd.hr.hbp.common.init;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class InitOutParam {

    private final String batchNumber;

    private final Map<Long, String> errorMsgs = new TreeMap<>();

    private final Map<Long, String> successIds = new TreeMap<>();

    private final Set<Long> handleIdSet = new HashSet<>();

    public InitOutParam(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void addErrorMsg(Long sourceId, String message) {
        errorMsgs.put(sourceId, message);
    }

    /** Records the id of the object made from the source row; the message is not kept. */
    public void addSuccessMsg(Long sourceId, String targetId, String message) {
        successIds.put(sourceId, targetId);
    }

    public Map<Long, String> getErrorMsgs() {
        return errorMsgs;
    }

    public Map<Long, String> getSuccessIds() {
        return successIds;
    }

    public Set<Long> getHandleIdSet() {
        return handleIdSet;
    }

    @Override
    public String toString() {
        return "InitOutParam{batch=" + batchNumber + ", errors=" + errorMsgs + ", successes=" + successIds
                + ", handled=" + handleIdSet + "}";
    }
}
