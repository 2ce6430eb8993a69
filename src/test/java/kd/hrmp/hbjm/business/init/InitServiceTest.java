/*
 * Drives the job init services through JobInitExample.call and checks the out-param and the shared
 * job and change-event store after each step, with every step on a new service. The row helper
 * builds a source row whose boid equals its id and whose create org has id 100. The run helper
 * wraps rows into an in-param of the job entity with source status "0" and target status "1". The
 * stored helper reads back one batch's jobs keyed by id, and the store helper writes prepared rows
 * straight into the store so that a test can start from any batch and status.
 */
package kd.hrmp.hbjm.business.init;

import static kd.hrmp.hbjm.example.JobInitExample.ENTITY_JOB;
import static kd.hrmp.hbjm.example.JobInitExample.call;
import static kd.hrmp.hbjm.example.JobInitExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hrmp.hbjm.business.domain.service.impl.ChangeEventServiceImpl;

/** Each test uses its own batch and ids, since all share one in-memory store. */
class InitServiceTest {

    /**
     * The message that the job validate is expected to give each other row sharing the number of a
     * failed row.
     */
    private static final String SHARED_NUMBER_MSG = "相同编码的数据行存在错误，该编码的所有数据行均不执行";

    private final HRBaseServiceHelper jobs = new HRBaseServiceHelper(ENTITY_JOB);

    /**
     * A null name makes the must-input error the tests rely on. The bsed value must be in
     * yyyy-mm-dd form, or Date.valueOf throws IllegalArgumentException.
     */
    private static Map<String, Object> row(long id, String number, String name, String bsed) {
        return map("id", id, "boid", id, "number", number, "name", name, "bsed", Date.valueOf(bsed),
                "createorg", map("id", 100L));
    }

    /**
     * With no rows the in-param's data is an empty list, which the rollback, changeStatus and
     * empty-input tests use.
     */
    @SafeVarargs
    private static <T extends HisBaseDataComsumerService> InitOutParam run(T service, String batch, Consumer<T> step,
                                                                           Map<String, Object>... rows) {
        return call(service, new InitInParam(ENTITY_JOB, batch, Arrays.asList(rows), "0", "1"), step);
    }

    /**
     * Collectors.toMap throws on a duplicate key, which cannot occur here because the store is
     * keyed by id.
     */
    private Map<Long, DynamicObject> stored(String batch) {
        return Stream.of(jobs.queryOriginalArray("*", new QFilter[]{new QFilter("initbatch", "=", batch)}))
                .collect(Collectors.toMap(job -> job.getLong("id"), job -> job));
    }

    /**
     * Skips the services: each given value is set on a new object of the entity, which needs a
     * metadata file, and the object is saved as is.
     */
    private static void store(String entity, Map<String, Object> values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        values.forEach(object::set);
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{object});
    }

    @Test
    void baseDataValidateFillsDefaultsAndStoresNothing() {
        InitOutParam out = run(new HisBaseDataComsumerService(), "V1", HisBaseDataComsumerService::validate,
                row(11, "A", "a", "2024-01-01"), row(12, "B", null, "2024-01-01"));
        // Row 11 lacks the must-input "enable", so it passes only because its default was filled.
        assertEquals(Collections.singleton(11L), out.getSuccessIds().keySet());
        // Row 12 has a null name, so it gets the must-input message and no success entry.
        assertEquals(Collections.singletonMap(12L, "Field name is required"), out.getErrorMsgs());
        // Validate writes nothing, so batch V1 stays empty in the store.
        assertTrue(stored("V1").isEmpty());
    }

    @Test
    void baseDataSaveDeletesMappedRowsThenStoresValidOnes() {
        // A row with id 22 already in batch S1 shows that save deletes the rows whose ids are
        // mapped before it stores the valid ones.
        store(ENTITY_JOB, map("id", 22L, "initbatch", "S1"));
        InitOutParam out = run(new HisBaseDataComsumerService(), "S1", HisBaseDataComsumerService::save,
                row(21, "A", "a", "2024-01-01"), row(22, "B", null, "2024-01-01"));
        Map<Long, DynamicObject> stored = stored("S1");
        // Only 21 remains, because the earlier 22 was deleted and the new 22 failed on its missing
        // name.
        assertEquals(Collections.singleton(21L), stored.keySet());
        assertEquals("0", stored.get(21L).getString("initstatus"));
        // Neither row gives an enable value, yet the stored row holds "1", and every saved row
        // starts at init status "0".
        assertEquals("1", stored.get(21L).getString("enable"));
        assertEquals(Collections.singleton(22L), out.getErrorMsgs().keySet());
    }

    @Test
    void jobValidateFailsEveryRowOfAFailedNumber() {
        InitOutParam out = run(new JobInitComsumerService(), "V2", HisBaseDataComsumerService::validate,
                row(31, "J1", null, "2024-01-01"), row(32, "J1", "b", "2023-01-01"), row(33, "J2", "c", "2024-01-01"));
        // Row 31 fails on its own missing name, and row 32 is valid by itself but fails because it
        // shares number J1 with row 31.
        assertEquals("Field name is required", out.getErrorMsgs().get(31L));
        assertEquals(SHARED_NUMBER_MSG, out.getErrorMsgs().get(32L));
        // Number J2 has no failed row, so row 33 succeeds alone, and nothing is stored.
        assertEquals(Collections.singleton(33L), out.getSuccessIds().keySet());
        assertTrue(stored("V2").isEmpty());
    }

    @Test
    void jobSaveStoresPreparedRows() {
        // Both rows share number J1 and one job family whose job sequence is 7; the early row also
        // brings its own sequence 8.
        Map<String, Object> family = map("id", 1L, "jobseq", map("id", 7L));
        Map<String, Object> late = row(41, "J1", "a", "2024-05-01");
        late.put("jobfamily", family);
        Map<String, Object> early = row(42, "J1", "b", "2023-02-01");
        early.put("jobfamily", family);
        early.put("jobseq", map("id", 8L));
        run(new JobInitComsumerService(), "S2", HisBaseDataComsumerService::save, late, early);
        Map<Long, DynamicObject> stored = stored("S2");
        // A row with no jobseq of its own takes the family's sequence 7, and a row that has one
        // keeps it, so the early row keeps 8.
        assertEquals(7L, stored.get(41L).getDynamicObject("jobseq").getLong("id"));
        assertEquals(8L, stored.get(42L).getDynamicObject("jobseq").getLong("id"));
        for (DynamicObject job : stored.values()) {
            // org and useorg both hold the create org id 100, and firstbsed is the earliest bsed
            // of the number, 2023-02-01, on both rows.
            assertEquals("100", job.getString("org"));
            assertEquals("100", job.getString("useorg"));
            assertEquals(Date.valueOf("2023-02-01"), job.getDate("firstbsed"));
        }
    }

    @Test
    void rollbackDeletesTheBatchsNewRowsAndTheirEvents() {
        String events = ChangeEventServiceImpl.ENTITY_CHANGE_EVENT;
        // Each entry gives an id, a batch and an init status, and each job gets an event with id
        // plus 1000 and the job's boid.
        String[][] jobRows = {{"51", "R1", "0"}, {"52", "R1", "1"}, {"53", "R1", "2"}, {"54", "R0", "0"}};
        for (String[] job : jobRows) {
            long id = Long.parseLong(job[0]);
            store(ENTITY_JOB, map("id", id, "boid", id, "initbatch", job[1], "initstatus", job[2]));
            store(events, map("id", id + 1000, "boid", id));
        }
        InitOutParam out = run(new JobInitComsumerService(), "R1", JobInitComsumerService::rollback);
        // Only the R1 rows in status "0" or "1" (51 and 52) are handled and deleted, so row 53 in
        // status "2" and row 54 of batch R0 stay.
        assertEquals(new HashSet<>(Arrays.asList(51L, 52L)), out.getHandleIdSet());
        assertEquals(Collections.singleton(53L), stored("R1").keySet());
        assertEquals(Collections.singleton(54L), stored("R0").keySet());
        List<Long> eventBoids = Stream.of(new HRBaseServiceHelper(events).queryOriginalArray("boid",
                new QFilter[]{new QFilter("boid", "in", Arrays.asList(51L, 52L, 53L, 54L))}))
                .map(event -> event.getLong("boid")).collect(Collectors.toList());
        // The events of the deleted boids go with them, and those of 53 and 54 remain.
        assertEquals(new HashSet<>(Arrays.asList(53L, 54L)), new HashSet<>(eventBoids));
    }

    @Test
    void changeStatusMovesOnlyTheSourceStatusRows() {
        // The two rows share a number in batch C1: only the row in source status "0" should move
        // to "1", and the row in status "2" is left alone.
        store(ENTITY_JOB, map("id", 61L, "number", "C", "initbatch", "C1", "initstatus", "0"));
        store(ENTITY_JOB, map("id", 62L, "number", "C", "initbatch", "C1", "initstatus", "2"));
        run(new JobInitComsumerService(), "C1", JobInitComsumerService::changeStatus);
        Map<Long, DynamicObject> stored = stored("C1");
        assertEquals("1", stored.get(61L).getString("initstatus"));
        assertEquals("2", stored.get(62L).getString("initstatus"));
    }

    @Test
    void emptyInputLeavesTheOutParamUntouched() {
        // With no rows, save records neither errors nor successes.
        InitOutParam out = run(new HisBaseDataComsumerService(), "E1", HisBaseDataComsumerService::save);
        assertTrue(out.getErrorMsgs().isEmpty() && out.getSuccessIds().isEmpty());
    }

    @Test
    void allRowsFailingThrowsTheOperationMessage() {
        // When every row fails, the step throws KDBizException with the operation's message
        // instead of filling the out-param.
        KDBizException e = assertThrows(KDBizException.class, () -> run(new HisBaseDataComsumerService(), "F1",
                HisBaseDataComsumerService::validate, row(81, "A", null, "2024-01-01")));
        assertEquals("Field name is required", e.getMessage());
    }

    @Test
    void severalMessagesOfOneRowAreJoined() {
        // Row 92 passes, so the call does not throw as it would if all rows failed. Row 91 lacks
        // both number and name, and its messages are joined by ";" in no checked order, so they
        // are compared as a set.
        InitOutParam out = run(new HisBaseDataComsumerService(), "M1", HisBaseDataComsumerService::validate,
                row(91, null, null, "2024-01-01"), row(92, "A", "a", "2024-01-01"));
        assertEquals(new HashSet<>(Arrays.asList("Field number is required", "Field name is required")),
                new HashSet<>(Arrays.asList(out.getErrorMsgs().get(91L).split(";"))));
    }

    @Test
    void aMappingKeyWithNoSourceIdsGivesNoEntry() {
        // idMapping maps a key to its source ids. Key 1 has none and so gives no entry, and source
        // id 20 succeeds with its key as the text "2".
        Map<Object, Set<Long>> idMapping = new HashMap<>();
        idMapping.put(1L, Collections.emptySet());
        idMapping.put(2L, Collections.singleton(20L));
        InitOutParam out = new InitOutParam("N1");
        HisInitValidateServiceHelper.getInstance().buildInitOutParam(new HashMap<>(), idMapping, out);
        assertEquals(Collections.singletonMap(20L, "2"), out.getSuccessIds());
    }
}
