/*
 * Stand-in for the platform's init framework base: the host creates a service, hands it the two
 * params through init, then calls one of its steps. The source rows become objects of the entity,
 * each object's id mapped to the source row it came from.
 */
package kd.hr.hbp.business.init;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;

public abstract class AbstractInitDomainDataService {

    private InitInParam initInParam;

    private InitOutParam initOutParam;

    public void init(InitInParam initInParam, InitOutParam initOutParam) {
        this.initInParam = initInParam;
        this.initOutParam = initOutParam;
    }

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    protected Map<String, Object> getInfoWithMap() {
        Map<String, Object> info = new HashMap<>();
        info.put("data", initInParam.getData());
        return info;
    }

    protected Map<String, Object> getInfoWithDynamicObject() {
        List<DynamicObject> objects = initInParam.getData().stream()
                .map(row -> fill(BusinessDataServiceHelper.newDynamicObject(initInParam.getEntityNumber()), row))
                .collect(Collectors.toList());
        Map<Object, Set<Long>> idMapping = new LinkedHashMap<>();
        objects.forEach(object -> idMapping.put(object.getLong("id"), Collections.singleton(object.getLong("id"))));
        Map<String, Object> info = new HashMap<>();
        info.put("data", objects);
        info.put("idmapping", idMapping);
        return info;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject object, Map<String, Object> row) {
        row.forEach((name, value) -> object.set(name, !(value instanceof Map) ? value
                : fill(new DynamicObject(new DynamicObjectType(name)), (Map<String, Object>) value)));
        return object;
    }

    protected void setInitDefalutValue(List<DynamicObject> objects) {
        objects.forEach(object -> {
            object.set("initbatch", initInParam.getBatchNumber());
            object.set("initstatus", "0");
        });
    }

    protected String getSourceStatus() {
        return initInParam.getSourceStatus();
    }

    protected String getTargetStatus() {
        return initInParam.getTargetStatus();
    }
}
