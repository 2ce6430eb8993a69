/*
 * Example start: does the init framework's part for one batch of job rows. It runs the job init
 * service's validate, save, changeStatus from "0" to "1" and rollback, each on a new service handed
 * its params, records one change event per saved job as the platform would, and prints each
 * out-param with the stored jobs and events.
 */
package kd.hrmp.hbjm.example;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hrmp.hbjm.business.domain.service.impl.ChangeEventServiceImpl;
import kd.hrmp.hbjm.business.init.JobInitComsumerService;

public class JobInitExample {

    public static final String ENTITY_JOB = "hbjm_jobhr";

    private static final HRBaseServiceHelper JOBS = new HRBaseServiceHelper(ENTITY_JOB);

    private static final HRBaseServiceHelper EVENTS = new HRBaseServiceHelper(ChangeEventServiceImpl.ENTITY_CHANGE_EVENT);

    public static void main(String[] args) {
        Map<String, Object> org = map("id", 100L, "number", "HQ");
        List<Map<String, Object>> rows = Arrays.asList(
                map("id", 1L, "boid", 1L, "number", "J001", "name", "Engineer", "bsed", Date.valueOf("2024-03-01"),
                        "createorg", org, "jobfamily", map("id", 10L, "jobseq", map("id", 20L, "number", "TECH"))),
                map("id", 2L, "boid", 1L, "number", "J001", "name", "Engineer", "bsed", Date.valueOf("2023-01-01"),
                        "createorg", org, "jobseq", map("id", 21L, "number", "MGMT")),
                map("id", 3L, "boid", 3L, "number", "J002", "bsed", Date.valueOf("2024-01-01"), "createorg", org));
        InitInParam inParam = new InitInParam(ENTITY_JOB, "B001", rows, "0", "1");
        System.out.println("validate: " + call(new JobInitComsumerService(), inParam, JobInitComsumerService::validate));
        System.out.println("save: " + call(new JobInitComsumerService(), inParam, JobInitComsumerService::save));
        for (DynamicObject job : JOBS.queryOriginalArray("id,boid", new QFilter[0])) {
            DynamicObject event = BusinessDataServiceHelper.newDynamicObject(ChangeEventServiceImpl.ENTITY_CHANGE_EVENT);
            event.set("id", 1000 + job.getLong("id"));
            event.set("boid", job.getLong("boid"));
            EVENTS.save(new DynamicObject[]{event});
        }
        printStore();
        System.out.println("changeStatus: " + call(new JobInitComsumerService(), inParam, JobInitComsumerService::changeStatus));
        printStore();
        System.out.println("rollback: " + call(new JobInitComsumerService(), inParam, JobInitComsumerService::rollback));
        printStore();
    }

    /** Hands a new service its params as the init framework does, runs one step and gives back the out-param. */
    public static <T extends AbstractInitDomainDataService> InitOutParam call(T service, InitInParam inParam,
                                                                              Consumer<T> step) {
        InitOutParam outParam = new InitOutParam(inParam.getBatchNumber());
        service.init(inParam, outParam);
        step.accept(service);
        return outParam;
    }

    public static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static void printStore() {
        System.out.println("  jobs: " + Arrays.toString(JOBS.queryOriginalArray("*", new QFilter[0])));
        System.out.println("  events: " + Arrays.toString(EVENTS.queryOriginalArray("*", new QFilter[0])));
    }
}
