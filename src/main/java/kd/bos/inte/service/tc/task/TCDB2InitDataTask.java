/*
 * Reconciles the stored multilingual-table configuration and environment records for one product
 * type against the entity metadata of every form returned by
 * InitDataConfigUtils.getFormNumber2App. For each entity, execute derives a lowercased "<alias>_l"
 * table name and collects its multilingual text columns, then calls saveConfigAndRecord, which
 * asks for the table's master keys and queues new or changed rows in the four instance lists while
 * marking kept tables in tableSet. After the scan, one new transaction saves inserts, applies
 * updates and deletes every previously loaded row whose table was not kept. Any failure in that
 * phase rolls the transaction back and rethrows.
 */
package kd.bos.inte.service.tc.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDException;
import kd.bos.inte.service.tc.utils.InitDataConfigUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 更新多语言表初始化配置和环境记录的调度作业
 */
public class TCDB2InitDataTask extends AbstractTask {
	public static final String INTE_INITDATA_CONF = "inte_initdata_conf";
	public static final String INTE_INITDATA_RECORD = "inte_initdata_record";

	private static Log logger = LogFactory.getLog(TCDB2InitDataTask.class);
	/**
	 * Lowercased "_l" table names kept in this run: filled by saveConfigAndRecord only when master
	 * keys were found, later extended with the tables of failed apps, and used both to skip
	 * repeated tables during the scan and to decide which loaded rows survive deletion.
	 */
	private Set<String> tableSet = new HashSet<>(10);
	/**
	 * Newly built rows go to the insert lists and are written with SaveServiceHelper.save, while
	 * changed loaded rows go to the update lists and are written with SaveServiceHelper.update.
	 */
	private List<DynamicObject> insertInitDataConf =  new ArrayList<>(10);
	private List<DynamicObject> updateInitDataConf =  new ArrayList<>(10);
	private List<DynamicObject> insertInitDataRecord =  new ArrayList<>(10);
	private List<DynamicObject> updateInitDataRecord =  new ArrayList<>(10);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params)
			throws KDException {
		// An absent "producttype" key yields the empty string, which is then used as the filter
		// value for both loads.
		String productType = params.getOrDefault("producttype", "").toString();
		//根据表单配置，获取number对应的应用编码
		Map<String, String> formNumber2App = InitDataConfigUtils.getFormNumber2App();
		//台账表到生成配置映射
		DynamicObject[] initDataConf = BusinessDataServiceHelper.load(INTE_INITDATA_CONF,
				"producttype,appnumber,tablename,pkname,fieldname,routekey,modifytime",
				new QFilter[] { new QFilter("producttype", "=", productType)});
		// Keyed by table name; if two loaded rows share a name, only the last one is kept, so the
		// earlier row is neither updated nor deleted.
		Map<String,DynamicObject> table2Config = new HashMap<>(16);
		for (DynamicObject dynamicObject : initDataConf) {
			String tableName  =dynamicObject.getString("tablename");
			table2Config.put(tableName,dynamicObject);
		}
		//多语言表和环境记录映射
		DynamicObject[] initDataRecord = BusinessDataServiceHelper.load(INTE_INITDATA_RECORD,
				"envconfig,producttype,tablename,masterids,masterids_tag,modifytime",
				new QFilter[] { new QFilter("producttype", "=", productType)});
		Map<String,DynamicObject> table2Record = new HashMap<>(16);
		for (DynamicObject dynamicObject : initDataRecord) {
			String tableName  =dynamicObject.getString("tablename");
			table2Record.put(tableName,dynamicObject);
		}

		MainEntityType initDataConfType = EntityMetadataCache.getDataEntityType(INTE_INITDATA_CONF);
		MainEntityType initDataRecordType = EntityMetadataCache.getDataEntityType(INTE_INITDATA_RECORD);
		Set<String> failedApps = new HashSet<>(10);

		// Each form is handled in its own try block, so metadata errors for one form do not stop
		// the others.
		for (Map.Entry<String, String> entry : formNumber2App.entrySet()) {
			String number = entry.getKey();
			// Declared outside the try so the catch block can log the last values reached.
			String routeKey = "";
			String tableName = "";
			try {
				MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(number);
				String appNumber = entry.getValue();
				routeKey = mainEntityType.getDBRouteKey();
				Map<String, EntityType> entityMap = mainEntityType.getAllEntities();
				if(entityMap == null) {
					continue;
				}
				for (EntityType entityType : entityMap.values()) {
					tableName = entityType.getAlias();
					if(StringUtils.isEmpty(tableName)) {
						continue;
					}
					// For example, alias "T_BD_Material" becomes "t_bd_material_l".
					tableName = tableName.toLowerCase(Locale.ROOT) + "_l";
					// A table already kept by an earlier entity or form is not processed again;
					// tables that produced no keys are not in the set and may be scanned again.
					if(tableSet.contains(tableName)) {
						continue;
					}
					//主实体主键别名
					String masterKey = entityType.getPrimaryKey().getAlias();
					if(StringUtils.isEmpty(masterKey)) {
						continue;
					}
					masterKey = masterKey.toLowerCase(Locale.ROOT);
					//获取单据包含的多语编辑字段
					DataEntityPropertyCollection properties = entityType.getProperties();
					List<String> fieldname = new ArrayList<>();
					// Only MuliLangTextProp properties with a non-empty alias contribute a column,
					// lowercased to match the table naming.
					for(IDataEntityProperty property : properties) {
						if(property instanceof MuliLangTextProp) {
							String column = property.getAlias();
							if(StringUtils.isEmpty(column)) {
								continue;
							}
							column = column.toLowerCase(Locale.ROOT);
							fieldname.add(column);
						}
					}
					// An entity without multilingual columns gets no configuration, so any stored
					// row for its table stays out of tableSet and is deleted later.
					if(fieldname.isEmpty()) {
						continue;
					}

					saveConfigAndRecord(productType,table2Config, table2Record, initDataConfType, initDataRecordType, appNumber,
						masterKey, tableName, routeKey, fieldname);
				}
			} catch (Exception e) {
				// tableName may still hold the value from a previous entity of the same form, or
				// be empty if the failure came earlier.
				logger.error("获取多语言表失败，number:" + number + ",tableName:" + tableName + ",routeKey:" + routeKey
						+ ",Message:" + e.getMessage(),e);
				// Recording the app lets the delete phase preserve that app's existing
				// configuration rows.
				failedApps.add(entry.getValue());
			}
		}

		logger.info("insertInitDataConf:" + insertInitDataConf.size() + "insertInitDataRecord:" + insertInitDataRecord.size());
		logger.info("updateInitDataConf:" + updateInitDataConf.size() + "updateInitDataRecord:" + updateInitDataRecord.size());
		//插入和修改均使用批量接口处理
		try ( TXHandle handle = TX.requiresNew()){
			try {
				if (!insertInitDataConf.isEmpty()) {
					SaveServiceHelper.save(insertInitDataConf.toArray(new DynamicObject[0]));
				}
				if (!insertInitDataRecord.isEmpty()) {
					SaveServiceHelper.save(insertInitDataRecord.toArray(new DynamicObject[0]));
				}
				if (!updateInitDataConf.isEmpty()) {
					SaveServiceHelper.update(updateInitDataConf.toArray(new DynamicObject[0]));
				}
				if (!updateInitDataRecord.isEmpty()) {
					SaveServiceHelper.update(updateInitDataRecord.toArray(new DynamicObject[0]));
				}
				//读取失败的应用，其已有的台账表保留
				table2Config.values().stream().filter(conf -> failedApps.contains(conf.getString("appnumber")))
					.forEach(conf -> tableSet.add(conf.getString("tablename")));
				//剩下的是需要删除的记录
				table2Config.keySet().removeAll(tableSet);
				table2Record.keySet().removeAll(tableSet);
				// Whatever remains in both maps belongs to tables that were neither kept in this
				// run nor owned by a failed app.
				logger.info("deleteTable2Config:" + table2Config.size() + "deleteTable2Record:" + table2Record.size());
				if (!table2Config.isEmpty()) {
					// Deletion uses the primary keys of the rows loaded at the start.
					Object[] ids = table2Config.values().stream().map(DataEntityBase::getPkValue).toArray();
					DeleteServiceHelper.delete(initDataConfType, ids);
				}
				if (!table2Record.isEmpty()) {
					Object[] ids = table2Record.values().stream().map(DataEntityBase::getPkValue).toArray();
					DeleteServiceHelper.delete(initDataRecordType, ids);
				}
			}catch (Exception e){
				logger.error(e.getMessage(),e);
				// Marking rollback before rethrowing undoes the writes already made in this
				// transaction and still reports the failure to the caller.
				handle.markRollback();
				throw e;
			}
		}
	}

	private void saveConfigAndRecord(String productType, Map<String, DynamicObject> table2Config, Map<String, DynamicObject> table2Record,
		MainEntityType initDataConfType, MainEntityType initDataRecordType, String appNumber, String masterKey,
		String multiTableName, String routeKey, List<String> fieldname) {
		// When no master keys are returned, nothing is queued and the table is not added to
		// tableSet, so its stored config and record become candidates for deletion.
		Set<String> pkIds = InitDataConfigUtils.getAllTableMasterKey(multiTableName, masterKey, routeKey);
		logger.info("saveConfigAndRecord，number:" + appNumber + ",tableName:" + multiTableName + ",routeKey:" + routeKey+
			",pkIds:" + pkIds.size() + ",fieldname:" + fieldname);
		if(!pkIds.isEmpty()) {
			//生成配置
			DynamicObject config = table2Config.get(multiTableName);
			if (config == null) {
				// For example, fieldname ["name","description"] is stored as "name,description".
				String columnStr = String.join(",", fieldname);
				config = new DynamicObject(initDataConfType);
				config.set("producttype", productType);
				config.set("appnumber", appNumber);
				config.set("tablename", multiTableName);
				config.set("pkname", masterKey);
				config.set("fieldname", columnStr);
				config.set("routekey", routeKey);
				config.set("modifytime", TimeServiceHelper.now());
				insertInitDataConf.add(config);
			} else {
				String appNumberOld = config.getString("appnumber");
				String routeOld = config.getString("routekey");
				String columnsOld = config.getString("fieldname");
				List<String> columnsListOld = Arrays.asList(columnsOld.split(","));
				//字段可能会缺失，或者新增，使用containsAll验证
				if (!appNumberOld.equals(appNumber) || !routeOld.equals(routeKey) || !columnsListOld.containsAll(fieldname)
					|| !fieldname.containsAll(columnsListOld)) {
					String columnStr = String.join(",", fieldname);
					config.set("appnumber", appNumber);
					config.set("routekey", routeKey);
					config.set("fieldname", columnStr);
					config.set("modifytime", TimeServiceHelper.now());
					updateInitDataConf.add(config);
					logger.info("saveConfigAndRecord,updateInitDataConf:" +
						!columnsListOld.containsAll(fieldname) + !fieldname.containsAll(columnsListOld) +
						"appnumber:" + appNumberOld + appNumber + ",routekey" + routeOld + routeKey + ",multiTableName:" + multiTableName);
					logger.info("saveConfigAndRecord,updateInitDataConf:" + Arrays.toString(columnsListOld.toArray())
						+ Arrays.toString(fieldname.toArray()));
				}
			}
			//记录表
			DynamicObject record = table2Record.get(multiTableName);
			if(record == null) {
				record = new DynamicObject(initDataRecordType);
				record.set("envconfig", "1");
				record.set("producttype", productType);
				record.set("tablename", multiTableName);
				// The keys are joined in the Set's iteration order.
				record.set("masterids_tag", String.join(",",pkIds));
				record.set("modifytime", TimeServiceHelper.now());
				insertInitDataRecord.add(record);
			}else {
				String fids = record.getString("masterids_tag");
				List<String> oldPkIds = Arrays.asList(fids.split(","));
				// Uses the same order-insensitive comparison, so only a changed key set rewrites
				// masterids_tag and modifytime.
				if (!oldPkIds.containsAll(pkIds) || !pkIds.containsAll(oldPkIds)) {
					record.set("masterids_tag", String.join(",", pkIds));
					record.set("modifytime", TimeServiceHelper.now());
					updateInitDataRecord.add(record);
				}
			}
			//记录有效台账表，不允许删除
			tableSet.add(multiTableName);
		}
	}
}
