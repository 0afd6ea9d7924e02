// Stand-in for the Kingdee Cosmic platform: an upgrade plug-in called after an upgrade SQL file has run.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
