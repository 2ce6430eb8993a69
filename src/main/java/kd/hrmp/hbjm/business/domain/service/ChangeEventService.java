package kd.hrmp.hbjm.business.domain.service;

import java.util.List;

public interface ChangeEventService {

    /** Deletes the change events of the given business objects. */
    void delEvent(List<Long> boids);
}
