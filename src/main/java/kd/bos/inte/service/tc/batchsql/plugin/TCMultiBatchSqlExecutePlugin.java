/*
 * Runs as an upgrade hook after an SQL file executes and turns the file name into batch
 * parameters. It looks up each table's current version and keeps the highest older applied version
 * as that table's last version. All other older records are deleted. It then submits one
 * BatchSqlExecutor per table to a shared pool and waits on a latch until every task counts down.
 * Afterwards it reads each future and folds any failures into a map with the keys success, log and
 * errorInfo.
 */
package kd.bos.inte.service.tc.batchsql.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.inte.service.tc.batchsql.enums.TCBatchSqlStatusEnum;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlDTO;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlParam;
import kd.bos.inte.service.tc.batchsql.model.VersionDTO;
import kd.bos.inte.service.tc.batchsql.respository.BatchSqlRepository;
import kd.bos.inte.service.tc.batchsql.task.BatchSqlExecutor;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.CollectionUtils;

public class TCMultiBatchSqlExecutePlugin implements IUpgradeService {
	private Log LOGGER = LogFactory.getLog(TCMultiBatchSqlExecutePlugin.class);

	/**
	 * Static, so every plugin instance shares these 20 threads.
	 */
	private static ExecutorService tcBatchSqlExecutor = ThreadPools.newExecutorService("tc-batchSqlExecutor", 20);

	/**
	 * 比较 本地版本 和 数据库版本 大小
	 */
	public static Comparator<String> comparator = (aimVersion, comVersion) -> {
		// Parts are parsed as integers, and a part that cannot be parsed throws
		// NumberFormatException. A missing trailing part counts as zero, so "1.2" equals "1.2.0".
		String[] aimParts = aimVersion.split("\\.");
		String[] comParts = comVersion.split("\\.");

		int maxLength = Math.max(aimParts.length, comParts.length);

		for (int i = 0; i < maxLength; i++) {
			int aimPart = i < aimParts.length ? Integer.parseInt(aimParts[i]) : 0;
			int comPart = i < comParts.length ? Integer.parseInt(comParts[i]) : 0;

			// The result is positive when the second argument is larger, which reverses natural
			// order. For example, compare("1.2", "1.10") compares 2 with 10 and returns 1, so
			// sorting with this comparator puts the highest version first.
			if (comPart > aimPart) {
				return 1;
			} else if (comPart < aimPart) {
				return -1;
			}
		}

		return 0;
	};

	/**
	 * API Application and call the balance class.
	 *
	 * @param ver         Service edition.
	 * @param iteration   Iteration number.
	 * @param dbKey       DbKey is the data source attribute, e.g. main element If for
	 *                    empty string, it represents the main data source.
	 * @param sqlFileName name of the SQL script file.
	 * @return Deployment results.
	 */
	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		LOGGER.info("多语言批量脚本执行开始，入参：ver:{},iteration:{},dbKey:{},sqlFileName:{}", ver, iteration, dbKey, sqlFileName);
		Map<String, Object> resultMap = new HashMap<>(4);
		try {
			// 解析入参
			BatchSqlParam batchSqlParam = new BatchSqlParam(sqlFileName);
			resultMap = executeMultiBatchSql(batchSqlParam);
			LOGGER.info("多语言批量脚本执行结束，{}", JSONObject.toJSONString(resultMap));
		} catch (Exception e) {
			LOGGER.error("多语言批量脚本执行异常：", e);
			// Any failure, including a bad file name or an interrupted wait, lands here. The map
			// is then still the empty one created above.
			resultMap.put("success", false);
			resultMap.put("log", e.getMessage());
			resultMap.put("errorInfo", e.getMessage());
		}
		return new UpgradeResult(resultMap);
	}

	/**
	 * 多语言批量脚本执行
	 */
	private Map<String, Object> executeMultiBatchSql(BatchSqlParam batchSqlParam) {
		LOGGER.info("多语言批量脚本执行参数：{}", JSONObject.toJSONString(batchSqlParam));
		// 正式处理逻辑
		List<BatchSqlDTO> batchSqlDTOList = transferAndInit(batchSqlParam);
		boolean success = true;
		StringBuilder log = new StringBuilder();
		// When no table has a current version, the run counts as a success with an empty log.
		if (CollectionUtils.isEmpty(batchSqlDTOList)) {
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("success", success);
			resultMap.put("log", log.toString());
			resultMap.put("errorInfo", log.toString());
			return resultMap;
		}
		// Each executor receives this latch, and await returns only after it has been counted down
		// once per table.
		CountDownLatch count = new CountDownLatch(batchSqlDTOList.size());
		// A LinkedHashMap keeps submission order, so failures are logged in the order the tables
		// were processed.
		Map<String, Future<String>> futures = new LinkedHashMap<>(batchSqlDTOList.size());
		for (BatchSqlDTO batchSqlDTO : batchSqlDTOList) {
			BatchSqlExecutor batchSqlExecutor = new BatchSqlExecutor(batchSqlDTO, count);
			Future<String> submit = tcBatchSqlExecutor.submit(batchSqlExecutor);
			futures.put(batchSqlDTO.getTableName(), submit);
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			// The wrapped exception propagates to afterExecuteSqlWithResult, which reports it as a
			// failed run.
			throw new RuntimeException(e);
		}
		for (Map.Entry<String, Future<String>> entry : futures.entrySet()) {
			try {
				Future<String> future = entry.getValue();
				// By this point every task has signalled the latch. get rethrows a task's
				// exception wrapped, and the loop keeps checking the remaining tables.
				future.get();
			} catch (Exception e) {
				LOGGER.error(e);
				success = false;
				log.append("batchSql execute fail,tablename:").append(entry.getKey()).append("\r\n")
						.append(e.getMessage());
			}
		}
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("success", success);
		resultMap.put("log", log.toString());
		resultMap.put("errorInfo", log.toString());
		return resultMap;
	}

	/**
	 * 转换并且处理业务逻辑
	 */
	private List<BatchSqlDTO> transferAndInit(BatchSqlParam batchSqlParam) {
		// 1. 单步查询当前版本及表名
		List<VersionDTO> curVersionDTOS = BatchSqlRepository.queryCurVersion(batchSqlParam);
		List<BatchSqlDTO> batchSqlDTOList = new ArrayList<>(curVersionDTOS.size());
		if (CollectionUtils.isEmpty(curVersionDTOS)) {
			return batchSqlDTOList;
		}
		// 2. 批量查询-历史版本中表及语言信息全部版本信息
		String productCode = batchSqlParam.getDomainProduct();
		String localeId = batchSqlParam.getLang();
		List<String> tableNames = curVersionDTOS.stream().map(VersionDTO::getTableName).collect(Collectors.toList());
		// A single query fetches all versions for every table, and the results are then grouped
		// per table.
		List<VersionDTO> allVersionDTOS = BatchSqlRepository.queryVersion(productCode, tableNames, localeId);
		Map<String, List<VersionDTO>> tableVersionMap = allVersionDTOS.stream()
				.collect(Collectors.groupingBy(VersionDTO::getTableName));
		// 3.循环处理每个表
		for (VersionDTO curVersionDTO : curVersionDTOS) {
			BatchSqlDTO batchSqlDTO = new BatchSqlDTO();
			batchSqlDTO.setProductCode(productCode);
			batchSqlDTO.setTableName(curVersionDTO.getTableName());
			batchSqlDTO.setLocaleId(localeId);
			batchSqlDTO.setCurVer(curVersionDTO);
			// The DTO is added before any filtering, so a table with no older versions still gets
			// an executor, with lastVer left null.
			batchSqlDTOList.add(batchSqlDTO);
			String curVersion = curVersionDTO.getVersion();
			List<VersionDTO> versionDTOS = tableVersionMap.get(batchSqlDTO.getTableName());
			// 4. 筛选低于当前版本的历史版本，按版本从高到低排序
			List<VersionDTO> sortedTableVerDTOS = versionDTOS.stream()
					.sorted((o1, o2) -> comparator.compare(o1.getVersion(), o2.getVersion()))
					.filter(data -> comparator.compare(curVersion, data.getVersion()) < 0).collect(Collectors.toList());
			if (CollectionUtils.isEmpty(sortedTableVerDTOS)) {
				continue;
			}
			// 5.1 筛选获取过去最大的发布版本
			ListIterator<VersionDTO> iterator = sortedTableVerDTOS.listIterator();
			while (iterator.hasNext()) {
				VersionDTO versionDTO = iterator.next();
				if (TCBatchSqlStatusEnum.APPLY.getStatus().equals(versionDTO.getStatus())) {
					batchSqlDTO.setLastVer(versionDTO);
					iterator.remove();
					break;
				}
			}
			// 5.2 删除其余历史版本记录
			sortedTableVerDTOS.forEach(data -> BatchSqlRepository.deleteByUnique(productCode, data.getApp(),
					data.getTableName(), localeId, data.getVersion(), data.getCloud(), data.getRouteKey()));
		}
		return batchSqlDTOList;
	}
}
