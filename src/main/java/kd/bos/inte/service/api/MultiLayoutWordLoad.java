/*
 * Serves a bill web API that returns the multilingual layout entries for a batch of forms.
 * doCustomService decodes a list of form numbers and calls getFormWordLayout for each one. Each
 * call reads the form metadata and collects one map per supported control, using
 * createCommonWordMap for the shared keys and handleBasedataFormAp for list toolbars. It then adds
 * checkbox fields from the entity metadata that shares the same id. When the input was compressed,
 * the output is JSON compressed the same way.
 */
package kd.bos.inte.service.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;

/**
 * 获取单据的多语言布局词条 开放API
 *
 */
public class MultiLayoutWordLoad implements IBillWebApiPlugin {

	private static final Log log = LogFactory.getLog(MultiLayoutWordLoad.class);

	private static final String NUMBER = "number";

	@SuppressWarnings("unchecked")
	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		// An absent flag counts as true, so callers who omit it must send "number" as a compressed
		// JSON string.
		boolean isEncrypt = params.get("isEncrypt") == null ? true : (boolean) params.get("isEncrypt");
		try {
			List<String> billList = null;

			if (isEncrypt) {
				billList = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get(NUMBER).toString(), "utf-8"),
						List.class);
			} else {
				billList = (List<String>) params.get(NUMBER);
			}

			// Accepts 1 to 10 form numbers. A null list throws here, and the catch below turns
			// that into the generic failure result.
			if (!billList.isEmpty() && billList.size() <= 10) {
				List<Object> wordList = new ArrayList<>(9);
				for (String billNumber : billList) {
					wordList.add(getFormWordLayout(billNumber));
				}
				// Results keep the order of the input numbers, one map per number.
				return ApiResult.success(isEncrypt ? GzipUtils.compress(SerializationUtils.toJsonString(wordList.toArray()), "utf-8") : wordList.toArray());
			} else {
				return ApiResult.fail(ResManager.loadKDString("单据标识参数异常，请检查。", "MultiLayoutWordLoad_0",
						"bos-mservice-int", new Object[0]));
			}
		} catch (Exception e) {
			log.error("调用多语言布局词条接口失败。" + e.getMessage() + "{}", e);
			return ApiResult.fail(ResManager.loadKDString("调用多语言布局词条接口失败。", "MultiLayoutWordLoad_1",
					"bos-mservice-int", new Object[0]));
		}
	}

	private static Map getFormWordLayout(String billNumber) {

		Map<String, Object> billWordMap = new HashMap<>(9);
		billWordMap.put(NUMBER, billNumber);
		List wordList = new ArrayList<>(9);

		// The same id is used below for both the form and the entity metadata.
		String id = MetadataDao.getIdByNumber(billNumber, MetaCategory.Form);
		AbstractMetadata formMetaData = MetadataDao.readMeta(id, MetaCategory.Form);

		billWordMap.put("modelType", formMetaData.getModelType());
		// 打印模板
		if (formMetaData instanceof PrintMetadata) {
			billWordMap.put("words", wordList);
			return billWordMap;
		}

		// Matching uses exact classes, except for BillFormAp. A subclass of FieldAp, ButtonAp,
		// LabelAp, BarItemAp or AdvConBarItemAp matches no branch and is skipped.
		for (ControlAp item : ((FormMetadata) formMetaData).getItems()) {

			// 基础资料 list
			if (item instanceof BillFormAp) {
				BillFormAp basedata = (BillFormAp) item;
				if (basedata.getListMeta() == null) {
					continue;
				} else {
					handleBasedataFormAp(wordList, basedata.getListMeta().getItems());
				}
			} else if (item.getClass().equals(FieldAp.class)) {
				Map<String, Object> map = createCommonWordMap(item);
				FieldAp field = (FieldAp) item;
				map.put("direction", field.getLabelDirection());
				map.put("labelWidth", field.getLabelWidth());
				map.put("showTitle", field.isShowTitle());
				map.put("fullLine", field.isFullLine());
				map.put("type", "FieldAp");

				// Report forms default an unset label direction to "h". Other forms keep null
				// here, replacing the "" set by createCommonWordMap.
				if (formMetaData.getModelType().contains("Report") && map.get("direction") == null) {
					map.put("direction", "h");
				}

				wordList.add(map);
			} else if (item.getClass().equals(ButtonAp.class)) {
				Map map = createCommonWordMap(item);
				map.put("type", "ButtonAp");
				wordList.add(map);
			} else if (item.getClass().equals(LabelAp.class)) {
				Map map = createCommonWordMap(item);
				map.put("type", "LabelAp");
				wordList.add(map);
			} else if (item.getClass().equals(BarItemAp.class)) {
				Map map = createCommonWordMap(item);
				map.put("type", "BarItemAp");
				wordList.add(map);
			} else if (item.getClass().equals(AdvConBarItemAp.class)) {
				Map map = createCommonWordMap(item);
				map.put("type", "AdvConBarItemAp");
				wordList.add(map);
			}
		}

		// 增加实体字段控件的处理，主要是对复选框字段
		EntityMetadata entityMetaData = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		// Checkbox entries carry "metaType" entity and omit the layout keys (width, visible, and
		// so on) that form controls carry.
		if (entityMetaData != null) {
			for (EntityItem entity : entityMetaData.getItems()) {
				if (entity.getClass().equals(CheckBoxField.class)) {
					CheckBoxField checkBoxField = (CheckBoxField) entity;
					Map<String, Object> map = new HashMap<>(9);
					map.put("key", checkBoxField.getKey());
					map.put("name", checkBoxField.getName());
					// The id gets a ".Name" suffix, the same as form controls in
					// createCommonWordMap.
					map.put("id", checkBoxField.getId() + ".Name");
					map.put("showStyle", checkBoxField.getShowStyle());
					map.put("type", "CheckBoxField");
					map.put("metaType", "entity");
					wordList.add(map);
				}
			}
		}

		billWordMap.put("words", wordList);
		return billWordMap;
	}

	/**
	 * Walks one level of the list metadata items and appends only exact BarItemAp controls to the
	 * caller's list.
	 */
	private static void handleBasedataFormAp(List wordList, List<ControlAp<?>> items) {
		for (ControlAp item : items) {

			if (item.getClass().equals(BarItemAp.class)) {
				Map map = createCommonWordMap(item);
				map.put("type", "BarItemAp");
				wordList.add(map);
			}

		}

	}

	/**
	 * Fills the keys every form control entry shares. The label keys start at defaults (""
	 * direction, null width, title shown, not full line), and the FieldAp branch overwrites them.
	 * The "id" is the control id with ".Name" appended, for example "abc" becomes "abc.Name".
	 */
	private static Map<String, Object> createCommonWordMap(ControlAp item) {
		Map<String, Object> map = new HashMap<>(9);
		map.put("metaType", "form");
		map.put("direction", "");
		map.put("labelWidth", null);
		map.put("showTitle", Boolean.TRUE);
		map.put("fullLine", Boolean.FALSE);
		map.put("visible", item.getVisible());
		map.put("width", item.getWidth());
		map.put("hidden", item.isHidden());
		map.put("key", item.getKey());
		map.put("name", item.getName());
		map.put("id", item.getId() + ".Name");
		map.put("autoTextWrap", item.isAutoTextWrap());

		return map;
	}

}
