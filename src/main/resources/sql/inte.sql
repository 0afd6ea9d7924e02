-- Tables of the inte service (t_int_*), only the columns its SQL uses.

-- languages (InteCacheMrgNew, InteServiceImpl.getRebuildMetaLang, LanguageLicenseCheckPlugin)
CREATE TABLE IF NOT EXISTS t_int_language (
    fid BIGINT NOT NULL,
    fnumber VARCHAR(30) NOT NULL,
    fname VARCHAR(100),
    fabbrcode VARCHAR(30),
    fenable CHAR(1) DEFAULT '1',
    fstatus CHAR(1) DEFAULT 'C',
    PRIMARY KEY (fid)
);

-- enabled languages (InteCacheMrgNew.getEnabledLangFromDB)
CREATE TABLE IF NOT EXISTS t_int_enabledlanguagenew (
    fid BIGINT NOT NULL,
    fmasterid BIGINT,
    fnumber VARCHAR(30) NOT NULL,
    fname VARCHAR(100),
    fabbrcode VARCHAR(30),
    fisdefault CHAR(1) DEFAULT '0',
    fenabledlang CHAR(1) DEFAULT '0',
    fenabledmultilang CHAR(1) DEFAULT '0',
    PRIMARY KEY (fid)
);

-- languages whose resources were built, per product (getRebuildMetaLang, LanguageLicenseCheckPlugin/Task)
CREATE TABLE IF NOT EXISTS t_int_language_build (
    fid BIGINT NOT NULL,
    fversion VARCHAR(50),
    fproducttype VARCHAR(50) NOT NULL
);

-- time zones of users, organisations and business organisations (InteCacheMrgNew)
CREATE TABLE IF NOT EXISTS t_int_usertimezone (
    fid BIGINT NOT NULL,
    fuserid BIGINT NOT NULL,
    ftimezoneid BIGINT DEFAULT 0,
    fmobiletimezoneid BIGINT DEFAULT 0,
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_int_orgtimezone (
    fid BIGINT NOT NULL,
    forgid BIGINT NOT NULL,
    ftimezoneid BIGINT DEFAULT 0,
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_int_bizorgtimezone (
    fid BIGINT NOT NULL,
    forgid BIGINT NOT NULL,
    ftimezoneid BIGINT DEFAULT 0,
    PRIMARY KEY (fid)
);

-- format plans (FormatUtils.getFormatPlanById)
CREATE TABLE IF NOT EXISTS t_int_formatbase (
    fid BIGINT NOT NULL,
    fsubcategory VARCHAR(50),
    fformat VARCHAR(255),
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_int_formatlocale (
    fplanid BIGINT NOT NULL,
    fformatid BIGINT NOT NULL,
    forderseq INT DEFAULT 0
);

-- renamed prompt words (ApplyPromptApiService, GetPromptServiceImpl)
CREATE TABLE IF NOT EXISTS t_int_promptwordtran_l (
    fpkid VARCHAR(36) NOT NULL,
    fresid VARCHAR(255) NOT NULL,
    flocaleid VARCHAR(36) NOT NULL,
    ftranslation VARCHAR(4000),
    fprojectnumber VARCHAR(100),
    PRIMARY KEY (fpkid)
);

-- prompt words replaced by term (ApplyPromptWordService)
CREATE TABLE IF NOT EXISTS t_int_promptwordtran_term (
    fpkid VARCHAR(36) NOT NULL,
    fresid VARCHAR(255) NOT NULL,
    flocaleid VARCHAR(36) NOT NULL,
    ftranslation VARCHAR(4000),
    fprojectnumber VARCHAR(100),
    PRIMARY KEY (fpkid)
);

-- translated records of batch versions (BatchSqlRepository)
CREATE TABLE IF NOT EXISTS t_int_batchsql_record (
    fid BIGINT NOT NULL,
    fproductcode VARCHAR(100) NOT NULL,
    fcloud VARCHAR(100),
    fapp VARCHAR(100) NOT NULL,
    froutekey VARCHAR(100),
    ftablename VARCHAR(100) NOT NULL,
    flocaleid VARCHAR(36) NOT NULL,
    fdatakey VARCHAR(100),
    fdataid VARCHAR(100),
    fdata VARCHAR,
    fversion VARCHAR(50) NOT NULL,
    fstatus VARCHAR(20) DEFAULT 'un_apply',
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP,
    PRIMARY KEY (fid)
);
