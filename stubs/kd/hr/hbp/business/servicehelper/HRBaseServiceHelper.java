// Stand-in for the platform's data helper of one entity, over the in-memory store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    public int count(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, "id", filters).length;
    }

    public void save(DynamicObject[] objects) {
        BusinessDataServiceHelper.save(objects);
    }

    public void delete(Object[] ids) {
        BusinessDataServiceHelper.delete(entityName, ids);
    }
}
