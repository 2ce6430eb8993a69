/*
 * Removes the change events of a list of business-object ids: it queries the ids of the
 * change-event rows whose boid is in the list, then deletes those rows by id through one helper of
 * the change-event entity.
 */
package kd.hrmp.hbjm.business.domain.service.impl;

import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.domain.service.ChangeEventService;

public class ChangeEventServiceImpl implements ChangeEventService {

    public static final String ENTITY_CHANGE_EVENT = "hbjm_changeevent";

    @Override
    public void delEvent(List<Long> boids) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_CHANGE_EVENT);
        DynamicObject[] events = hrBaseServiceHelper.queryOriginalArray("id", new QFilter[]{
                new QFilter("boid", "in", boids)});
        hrBaseServiceHelper.delete(Stream.of(events).map(it -> it.getLong("id")).toArray());
    }
}
