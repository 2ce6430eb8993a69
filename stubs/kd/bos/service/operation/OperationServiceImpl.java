// Stand-in for the platform's operation service: the must-input check, then the save.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceImpl {

    /**
     * Every empty must-input field of an object is an error on the object's id. Unless the option's
     * initType is "validate", the objects with no error are saved.
     */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] objects, OperateOption option) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject object : objects) {
            int errorCount = errors.size();
            for (FieldProp prop : object.getDataEntityType().getProperties()) {
                if (prop.isMustInput() && ObjectUtils.isEmpty(object.get(prop.getName()))) {
                    errors.add(new OperateErrorInfo(object.getLong("id"), "Field " + prop.getName() + " is required"));
                }
            }
            if (errors.size() == errorCount) {
                passed.add(object);
            }
        }
        if (!"validate".equals(option.getVariableValue("initType"))) {
            BusinessDataServiceHelper.save(passed.toArray(new DynamicObject[0]));
        }
        return new OperationResult(passed.size(), errors);
    }
}
