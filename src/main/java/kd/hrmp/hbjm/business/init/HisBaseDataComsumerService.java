/*
 * Runs the validate or save step of a domain initialization for a base data entity.
 * validateAndSave reads the incoming objects, their raw maps and an id mapping from the inherited
 * init parameters. It fills defaults through dealDynData and setInitDefalutValue, and in save mode
 * it first deletes the stored rows keyed by that mapping. It then runs one platform operation over
 * all objects and hands the result to HisInitValidateServiceHelper, which turns per-row errors
 * into entries of the output parameter. Subclasses override dealDynData and may pass a different
 * operation key.
 */
package kd.hrmp.hbjm.business.init;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HisBaseDataComsumerService extends AbstractInitDomainDataService {

    private static Log LOG = LogFactory.getLog(HisBaseDataComsumerService.class);

    public void validate() {
        validateAndSave("validate", "save");
    }

    public void save() {
        validateAndSave("save", "save");
    }

    void validateAndSave(String type, String op) {
        LOG.info("HisBaseDataComsumerService.validateAndSave start:{}", type, op);
        String entityCode = getInitInParam().getEntityNumber();
        Map<String, Object> map = getInfoWithDynamicObject();
        List<DynamicObject> list = (List<DynamicObject>) map.get("data");
        List<Map<String, Object>> datamap = (List<Map<String, Object>>) getInfoWithMap().get("data");
        Map<Object, Set<Long>> idMapping = (Map<Object, Set<Long>>) map.get("idmapping");
        // If any of the three inputs is empty, the call ends here and the output parameter is left
        // untouched.
        if (ObjectUtils.isEmpty(list) || ObjectUtils.isEmpty(idMapping) || ObjectUtils.isEmpty(datamap)) {
            LOG.info("HisBaseDataComsumerService.validateAndSave:{}", "init data is null"); return;
        }
        dealDynData(list, datamap);
        setInitDefalutValue(list);
        // A blank type falls back to "validate", so only an explicit "save" triggers the delete
        // below.
        type = ObjectUtils.isEmpty(type) ? "validate" : type;
        if ("save".equals(type)) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityCode);
            // In save mode, the stored records whose ids are the idMapping keys are deleted before
            // the operation runs on the incoming objects.
            hrBaseServiceHelper.delete(idMapping.keySet().toArray());
        }
        OperationResult opResult = callOp(op, list.toArray(new DynamicObject[0]), type);
        // 如果不成功，且校验成功为0，直接异常
        if (!opResult.isSuccess() && opResult.getBillCount() <= 0) {
            LOG.info("HisBaseDataComsumerService.validateAndSave call op fail result:{}", opResult);
            throw new KDBizException(opResult.getMessage());
        }
        // When the operation at least partly succeeded, failures are reported per row. Messages
        // are grouped by primary key and then mapped back to each source id held in idMapping.
        HashMap<Long, Set<String>> errMap = HisInitValidateServiceHelper.getInstance().collectErrorInfo(opResult, list);
        HisInitValidateServiceHelper.getInstance().buildInitOutParam(errMap, idMapping, getInitOutParam());
        LOG.info("HisBaseDataComsumerService.validateAndSave end:{}", getInitOutParam());
    }

    private static OperationResult callOp(String opKey, DynamicObject[] dyns, String type) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // The mode travels as the operate-option variable initType, so the operation's own logic
        // can tell validation runs from saving runs.
        operateOption.setVariableValue("initType", type);
        return opImpl.localInvokeOperation(opKey, dyns, operateOption);
    }

    protected void dealDynData (List<DynamicObject> dyns, List<Map<String, Object>> datamaps) {
        if (!ObjectUtils.isEmpty(dyns)) {
            // The property list is read from the first object's type and reused for every object,
            // so all objects are expected to share one entity type.
            DataEntityPropertyCollection pros = dyns.get(0).getDataEntityType().getProperties();
            dyns.stream().forEach(dyn -> pros.forEach(pro -> {
                if (pro instanceof FieldProp) {
                    FieldProp pp = (FieldProp) pro;
                    // A field is filled only when it is must-input, has a non-empty default and
                    // currently holds an empty value, so values already set are never overwritten.
                    if (pp.isMustInput() && !ObjectUtils.isEmpty(pp.getDefValue())
                            && ObjectUtils.isEmpty(dyn.get(pro.getName()))) {
                        dyn.set(pro.getName(), pp.getDefValue());
                    }
                }
            }));
        }
    }
}
