/*
 * Turns an operation result into per-row error messages and publishes them as success or error
 * entries on an init output parameter. It also groups objects by number, with each group sorted by
 * bsed. collectErrorInfo builds a map from primary key to a set of messages, and buildInitOutParam
 * reads that map together with an id mapping whose values are source row ids. groupObject and
 * sortList let callers find the earliest bsed of each number. One shared instance is handed out by
 * getInstance, and the class holds no other state.
 */
package kd.hrmp.hbjm.business.init;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.init.InitOutParam;

import org.apache.commons.lang3.StringUtils;

public class HisInitValidateServiceHelper {

    private static volatile HisInitValidateServiceHelper hisInitValidateServiceHelper = null;

    private static Log LOG = LogFactory.getLog(HisInitValidateServiceHelper.class);

    /**
     * This is double-checked locking. The volatile field makes the instance created inside the
     * synchronized block visible to threads that read it without the lock. The second null check
     * stops two threads from each creating an instance.
     */
    public static HisInitValidateServiceHelper getInstance(){
        if (hisInitValidateServiceHelper == null) {
            synchronized (HisInitValidateServiceHelper.class) {
                if (hisInitValidateServiceHelper == null) {
                    hisInitValidateServiceHelper = new HisInitValidateServiceHelper();
                }
            }
        }
        return hisInitValidateServiceHelper;
    }

    public HashMap<Long, Set<String>> collectErrorInfo(OperationResult result, List<DynamicObject> entityDycList) {
        HashMap<Long, Set<String>> errMap = Maps.newHashMapWithExpectedSize(16);
        ValidateResultCollection validateResult = result.getValidateResult();
        // With no validation errors the map is returned empty, so buildInitOutParam later reports
        // every mapped id as a success.
        if (validateResult == null || CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            return errMap;
        }
        for (ValidateResult validateError : validateResult.getValidateErrors()) {
            List<OperateErrorInfo> errorInfoList = validateError.getAllErrorInfo();
            errorInfoList.forEach(err -> {
                Long pkValue = (Long) err.getPkValue();
                String message = err.getMessage();
                // Messages are kept in a set, so the same text reported twice for one key is
                // stored once.
                if (errMap.containsKey(pkValue)) {
                    errMap.get(pkValue).add(message);
                } else {
                    errMap.put(pkValue, new HashSet<String>() {
                        {add(message);}
                    });
                }
            });

            // The next lines spread an error to every row that shares a number with a failed row.
            // Example: rows 1 and 2 both have number "A" and only row 1 failed. errorNumberList
            // becomes ["A"] and errorIds becomes [2], so row 2 gets the shared-number message
            // while row 1 keeps its own.
            List<Long> errorPkIds = errorInfoList.stream().map(object -> (Long) object.getPkValue()).collect(Collectors.toList());
            List<String> errorNumberList = entityDycList.stream().filter(dy -> errorPkIds.contains(dy.getLong("id"))).map(dy -> dy.getString("number")).collect(Collectors.toList());
            List<Long> errorIds = entityDycList.stream().filter(dy -> errorNumberList.contains(dy.getString("number")) && !errorPkIds.contains(dy.getLong("id"))).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // The localized message says that rows with the same code contain an error, so no row
            // of that code is executed.
            String otherErrorMsg = ResManager.loadKDString("相同编码的数据行存在错误，该编码的所有数据行均不执行", "HisInitValidateServiceHelper_0", "hrmp-hbjm-business", new Object[0]);
            errorIds.forEach(errorId -> {
                if (errMap.containsKey(errorId)) {
                    errMap.get(errorId).add(otherErrorMsg);
                } else {
                    errMap.put(errorId, new HashSet<String>() {
                        {add(otherErrorMsg);}
                    });
                }
            });
        }
        return errMap;
    }

    public void buildInitOutParam(HashMap<Long, Set<String>> errMap, Map<Object, Set<Long>> idMapping, InitOutParam initOutParam) {
        // Each idMapping key is looked up in errMap. Every source id in the key's set then gets
        // either all of that key's messages joined with ";" or a success entry carrying the key as
        // text. Keys with an empty set produce no entry at all.
        idMapping.forEach((key, val) -> {
            if (!ObjectUtils.isEmpty(val)) {
                if (errMap.containsKey(key)) {
                    val.forEach(midId -> initOutParam.addErrorMsg(midId, StringUtils.join(errMap.get(key), ";")));
                } else {
                    val.forEach(midId -> initOutParam.addSuccessMsg(midId, key.toString(), ""));
                }
            }
        });
    }

    public Map<String, List<DynamicObject>> groupObject(List<DynamicObject> dynamicObjects){
        // Objects with equal number strings fall into one list, keeping their input order within
        // the list.
        Map<String, List<DynamicObject>> listMap = dynamicObjects.stream()
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("number")));

        return sortList(listMap);
    }

    public  Map<String, List<DynamicObject>> sortList(Map<String, List<DynamicObject>> listMap){

        // A new map is built whose lists are sorted ascending by bsed, so the first element of
        // each list holds the earliest bsed for that number.
        return listMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                entry -> entry.getValue().stream()
                        .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDate("bsed")))
                        .collect(Collectors.toList())));
    }
}
