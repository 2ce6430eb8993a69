/*
 * Initializes job records through the inherited validate-and-save flow using the "init" operation,
 * and adds job-specific preparation of the incoming objects. It also offers rollback and
 * status-change steps for an init batch. dealDynData first applies the base default filling, then
 * copies the sequence from the job family when it is empty, then sets org, useorg and firstbsed.
 * rollback deletes a batch's rows whose initstatus is 0 or 1, together with their change events.
 * changeStatus moves a batch's rows from the source status to the target status page by page,
 * using the pageCount and hrBaseServiceHelper fields that initPage sets before the loop.
 */
package kd.hrmp.hbjm.business.init;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.domain.service.ChangeEventService;
import kd.hrmp.hbjm.business.domain.service.impl.ChangeEventServiceImpl;

public class JobInitComsumerService extends HisBaseDataComsumerService {

    /**
     * This is the number of 200000-row pages computed by initPage, and changeStatus uses it as its
     * loop bound.
     */
    private int pageCount;

    /**
     * Reassigned by both changeStatus and initPage; the saves in changeStatus go through the
     * instance that initPage left here.
     */
    private HRBaseServiceHelper hrBaseServiceHelper;

    private static Log LOG = LogFactory.getLog(JobInitComsumerService.class);

    @Override
    public void validate() {
        validateAndSave("validate", "init");
    }

    @Override
    public void save() {
        validateAndSave("save", "init");
    }

    @Override
    protected void dealDynData(List<DynamicObject> dyns, List<Map<String, Object>> datamaps) {
        super.dealDynData(dyns, datamaps);
        LOG.info("JobInitComsumerService dealDynData start", dyns);
        // The jobseq fill runs only when the raw data maps are also non-empty, while the date fill
        // below needs only the objects.
        if (!ObjectUtils.isEmpty(dyns) && !ObjectUtils.isEmpty(datamaps)) {
            // 如果职位序列为空，则取职位族的序列
            for (DynamicObject dyna : dyns) {
                DynamicObject jobSeq = dyna.getDynamicObject("jobseq");
                if (ObjectUtils.isEmpty(jobSeq)) {
                    DynamicObject jobFamily = dyna.getDynamicObject("jobfamily");
                    if (!ObjectUtils.isEmpty(jobFamily)) {
                        // An object with neither jobseq nor jobfamily keeps an empty jobseq.
                        dyna.set("jobseq", jobFamily.get("jobseq"));
                    }
                }
            }
        }
        if(!ObjectUtils.isEmpty(dyns)){
            initDate(dyns);
        }
        LOG.info("JobInitComsumerService dealDynData end");
    }

    public void rollback() {
        String entityCode = getInitInParam().getEntityNumber();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityCode);
        // Only rows of the current batch with initstatus "0" or "1" are rolled back; rows in any
        // other status stay.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.queryOriginalArray("id,boid", new QFilter[]{
                new QFilter("initbatch", "=", getInitInParam().getBatchNumber()),
                new QFilter("initstatus", "in", new String[]{"0", "1"})}
        );
        List<Long> idList = Stream.of(dynamicObjects).map(it -> it.getLong("id")).collect(Collectors.toList());
        hrBaseServiceHelper.delete(idList.toArray());
        List<Long> boidList = Stream.of(dynamicObjects).map(it -> it.getLong("boid")).collect(Collectors.toList());
        ChangeEventService service = new ChangeEventServiceImpl();
        // Change events are removed by the deleted rows' boid values.
        service.delEvent(boidList);
        // The deleted ids are reported through the output parameter's handled-id set.
        getInitOutParam().getHandleIdSet().addAll(idList);
    }

    public void changeStatus() {
        String entityCode = getInitInParam().getEntityNumber();
        hrBaseServiceHelper = new HRBaseServiceHelper(entityCode);
        // This query filters on the output parameter's batch number, while the page filters below
        // use the input parameter's batch number.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.queryOriginalArray("number,initbatch", new QFilter[]{
                new QFilter("initbatch", "=", getInitOutParam().getBatchNumber())
        });
        Set<String> listNumber = new HashSet<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            listNumber.add(dynamicObject.getString("number"));
        }
        initPage(getChangeStatusQFilters(getSourceStatus(), listNumber));
        // Example: 450000 matching rows give a pageCount of 3, while 0 rows give 0, so nothing is
        // loaded or saved.
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            // Each pass loads only initstatus, ordered by id, from start 0 with up to 200000 rows,
            // running the same source-status filter against the data saved by the previous pass.
            DynamicObject[] dynamicObjectList = queryPageCollection(entityCode, "initstatus",
                    getChangeStatusQFilters(getSourceStatus(), listNumber), 0, 200000);
            LOG.info("pageIndex={}, length={}", pageIndex + 1, dynamicObjectList.length);
            setStatus(dynamicObjectList);
            hrBaseServiceHelper.save(dynamicObjectList);
        }
    }

// ----- private method -----

    private void initPage(QFilter[] qFilters) {
        String entityCode = getInitInParam().getEntityNumber();
        hrBaseServiceHelper = new HRBaseServiceHelper(entityCode);
        // The count is held as a double so the division keeps its fraction and ceil rounds a
        // partial page up, for example 200001 giving 2.
        double count = hrBaseServiceHelper.count(entityCode, qFilters);
        pageCount = (int) Math.ceil(count / 200000.0);
    }

    private QFilter[] getChangeStatusQFilters(String sourceStatus, Set<String> list) {
        return new QFilter[]{new QFilter("initbatch", "=", getInitInParam().getBatchNumber()),
                new QFilter("initstatus", "=", sourceStatus),
                new QFilter("number", "in", list)};
    }

    private DynamicObject[] queryPageCollection(String entityCode, String selectProperties, QFilter[] qFilters,
                                                int pageIndex, int pageSize) {
        return BusinessDataServiceHelper.load(entityCode, selectProperties, qFilters, "id", pageIndex, pageSize);
    }

    private void setStatus(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("initstatus", getTargetStatus());
        }
    }

    private void initDate(List<DynamicObject> dyns){
        Map<String, List<DynamicObject>> sortMap = HisInitValidateServiceHelper.getInstance().groupObject(dyns);
        for (DynamicObject dyn : dyns) {
            DynamicObject createOrg = dyn.getDynamicObject("createorg");
            // Both org and useorg take the id of createorg as a string.
            dyn.set("org", createOrg.getString("id"));
            dyn.set("useorg", createOrg.getString("id"));
            // firstbsed is the earliest bsed among all incoming objects with the same number,
            // taken from the first element of that number's sorted group, so every row of one
            // number gets the same value.
            dyn.set("firstbsed", sortMap.get(dyn.getString("number")).get(0).getDate("bsed"));
        }
    }
}
