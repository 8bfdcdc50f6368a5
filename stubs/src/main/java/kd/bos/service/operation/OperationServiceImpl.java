/*
 * Stand-in for the platform's operation service. Runs an operation that the entity's metadata
 * declares, in one transaction: save (new objects and entry rows get an id, and where the entity
 * has boid also boid = sourcevid = id and the current version; a blank number takes the code
 * rule), delete, confirmchange (the object becomes the new current version of its boid) or a
 * plugin class.
 */
package kd.bos.service.operation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.stub.EntityType;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, String entity, Object[] pks, OperateOption option) {
        return invoke(operationKey, entity, new HRBaseServiceHelper(entity).loadDynamicObjectArray(pks), option);
    }

    /** The entity is that of the objects; no objects is a success with nothing done. */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] objects, OperateOption option) {
        if (objects.length == 0) {
            return new OperationResult();
        }
        return invoke(operationKey, objects[0].getDataEntityType().getName(), objects, option);
    }

    private OperationResult invoke(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        EntityType type = Metadata.get(entity);
        String kind = type.operation(operationKey);
        if (kind == null) {
            throw new KDBizException(entity + " has no operation " + operationKey);
        }
        OperationResult result = new OperationResult();
        TXHandle tx = TX.required();
        try {
            switch (kind) {
                case "save":
                    Arrays.stream(objects).forEach(o -> save(type, o));
                    break;
                case "delete":
                    Arrays.stream(objects).forEach(o -> Store.remove(entity, o.getLong("id")));
                    break;
                case "confirmchange":
                    Arrays.stream(objects).forEach(o -> confirmChange(type, o));
                    break;
                default:
                    AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(kind)
                            .getDeclaredConstructor().newInstance();
                    plugIn.init(option, result);
                    plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(objects));
                    return result;
            }
            Arrays.stream(objects).forEach(o -> result.getSuccessPkIds().add(o.getPkValue()));
            return result;
        } catch (RuntimeException e) {
            tx.markRollback();
            throw e;
        } catch (ReflectiveOperationException e) {
            tx.markRollback();
            throw new KDBizException(entity + " cannot run " + kind + ": " + e);
        } finally {
            tx.close();
        }
    }

    private static void save(EntityType type, DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", Store.newId());
            if (type.has("boid")) {
                object.set("boid", object.getLong("id"));
                object.set("sourcevid", object.getLong("id"));
                object.set("iscurrentversion", Boolean.TRUE);
            }
        }
        type.getProperties().stream().filter(p -> type.entryType(p.getName()) != null)
                .flatMap(p -> object.getDynamicObjectCollection(p.getName()).stream())
                .filter(row -> row.getLong("id") == 0L).forEach(row -> row.set("id", Store.newId()));
        if (type.has("number") && type.getCodeRule() != null) {
            CodeRuleServiceHelper.injectNumbers(type.getName(), List.of(object));
        }
        Store.put(type.getName(), object.toRow());
    }

    /** The row that was current keeps its data as history; the object is stored as the new current one. */
    private static void confirmChange(EntityType type, DynamicObject object) {
        QFilter current = new QFilter("boid", "=", object.getLong("boid")).and("iscurrentversion", "=", true);
        for (Map<String, Object> row : Store.select(type.getName(), new QFilter[]{current}, null)) {
            row.put("iscurrentversion", Boolean.FALSE);
            Store.put(type.getName(), row);
        }
        object.set("id", Store.newId());
        object.set("sourcevid", object.getLong("id"));
        object.set("iscurrentversion", Boolean.TRUE);
        save(type, object);
    }
}
