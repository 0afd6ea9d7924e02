-- Stand-in for the Kingdee Cosmic platform: the platform tables this service's SQL touches.

-- design-time metadata (ExtraFieldController, InitDataConfigUtils, DeleteMultiMetadata)
CREATE TABLE IF NOT EXISTS t_meta_bizapp (
    fid VARCHAR(36) NOT NULL,
    fnumber VARCHAR(100) NOT NULL,
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_meta_entitydesign (
    fid VARCHAR(36) NOT NULL,
    fnumber VARCHAR(100) NOT NULL,
    fbizappid VARCHAR(36),
    fisv VARCHAR(50) DEFAULT ' ',
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_meta_entitydesign_l (
    fnumber VARCHAR(100) NOT NULL,
    flocaleid VARCHAR(36) NOT NULL
);

CREATE TABLE IF NOT EXISTS t_meta_formdesign_l (
    fnumber VARCHAR(100) NOT NULL,
    flocaleid VARCHAR(36) NOT NULL
);

-- app home pages and their cards (MultiLangGetAppMainFormDataApiService)
CREATE TABLE IF NOT EXISTS t_bas_mainpagelayout (
    fid VARCHAR(36) NOT NULL,
    fbizappid VARCHAR(36),
    ftype VARCHAR(20),
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_bas_cardconfig (
    fmainpageid VARCHAR(36) NOT NULL,
    fconfig VARCHAR
);

-- address formats, their names, countries, structure and format entries (InteServiceImpl.commitAddressConfig)
CREATE TABLE IF NOT EXISTS t_cts_addressconfig (
    fid BIGINT NOT NULL,
    fnumber VARCHAR(100),
    fiscontainadmin CHAR(1) DEFAULT '0',
    fisdefault CHAR(1) DEFAULT '0',
    fadminlevel INT DEFAULT 0,
    PRIMARY KEY (fid)
);

CREATE TABLE IF NOT EXISTS t_cts_addressconfig_l (
    fpkid VARCHAR(36) NOT NULL,
    fid BIGINT NOT NULL,
    flocaleid VARCHAR(36) NOT NULL,
    fname VARCHAR(255),
    PRIMARY KEY (fpkid)
);

CREATE TABLE IF NOT EXISTS t_cts_addrconfigcountry (
    fpkid BIGINT NOT NULL,
    fid BIGINT NOT NULL,
    fbasedataid BIGINT NOT NULL,
    PRIMARY KEY (fpkid)
);

CREATE TABLE IF NOT EXISTS t_cts_addrconfigstruct (
    fid BIGINT NOT NULL,
    fentryid BIGINT NOT NULL,
    fseq INT,
    fisshow CHAR(1) DEFAULT '0',
    fisrequired CHAR(1) DEFAULT '0',
    fisnewline CHAR(1) DEFAULT '0',
    flengthspec VARCHAR(10),
    fpreconfigid BIGINT,
    PRIMARY KEY (fentryid)
);

CREATE TABLE IF NOT EXISTS t_cts_addrconfigformat (
    fid BIGINT NOT NULL,
    fentryid BIGINT NOT NULL,
    fseq INT,
    fisinclude CHAR(1) DEFAULT '0',
    fisnewline CHAR(1) DEFAULT '0',
    fcontainblank CHAR(1) DEFAULT '0',
    fprefix VARCHAR(30),
    fsuffix VARCHAR(30),
    freplaceattr BIGINT DEFAULT 0,
    fpreconfigid BIGINT,
    PRIMARY KEY (fentryid)
);
