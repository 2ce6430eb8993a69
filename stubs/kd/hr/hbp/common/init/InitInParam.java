// Stand-in for the init framework's input: the entity, the batch, its source rows and, for a status change, the statuses.
package kd.hr.hbp.common.init;

import java.util.List;
import java.util.Map;

public class InitInParam {

    private final String entityNumber;

    private final String batchNumber;

    private final List<Map<String, Object>> data;

    private final String sourceStatus;

    private final String targetStatus;

    public InitInParam(String entityNumber, String batchNumber, List<Map<String, Object>> data,
                       String sourceStatus, String targetStatus) {
        this.entityNumber = entityNumber;
        this.batchNumber = batchNumber;
        this.data = data;
        this.sourceStatus = sourceStatus;
        this.targetStatus = targetStatus;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public String getSourceStatus() {
        return sourceStatus;
    }

    public String getTargetStatus() {
        return targetStatus;
    }
}
