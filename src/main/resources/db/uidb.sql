-- UI database (java:/hpsa/jdbc/uiDB), H2 in Oracle mode. Written by the engine and read by the
-- web console with its own SQL.

CREATE TABLE CLUSTERNODELIST (
    HOSTNAME VARCHAR(255) PRIMARY KEY
);

CREATE TABLE SYSTEM_USER_INFO (
    USERNAME VARCHAR(64) PRIMARY KEY,
    PASSWORD VARCHAR(255) NOT NULL
);

-- Passwords are stored as com.hp.ov.activator.util.EncryptDecrypt writes them. Flags are 'Y' or 'N'.
CREATE TABLE UMM_USERS (
    USERNAME VARCHAR(64) PRIMARY KEY,
    PASSWORD VARCHAR(255) NOT NULL,
    DISABLED CHAR(1) DEFAULT 'N' NOT NULL,
    SUPER_USER CHAR(1) DEFAULT 'N' NOT NULL,
    FIRST_TIME_LOGIN CHAR(1) DEFAULT 'N' NOT NULL,
    NEVER_EXPIRE CHAR(1) DEFAULT 'N' NOT NULL,
    TEAM VARCHAR(64),
    TEAM_ADMIN CHAR(1) DEFAULT 'N' NOT NULL,
    PASSWORD_CHANGED TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

CREATE TABLE UMM_ROLES (
    ROLENAME VARCHAR(64) PRIMARY KEY,
    DESCRIPTION VARCHAR(255)
);

CREATE TABLE UMM_USER_ROLES (
    USERNAME VARCHAR(64) NOT NULL REFERENCES UMM_USERS (USERNAME) ON DELETE CASCADE,
    ROLENAME VARCHAR(64) NOT NULL REFERENCES UMM_ROLES (ROLENAME) ON DELETE CASCADE,
    PRIMARY KEY (USERNAME, ROLENAME)
);

-- The administrator of a fresh start: admin / admin.
INSERT INTO UMM_ROLES (ROLENAME, DESCRIPTION) VALUES ('admin', 'Administrators');
INSERT INTO UMM_USERS (USERNAME, PASSWORD, SUPER_USER, NEVER_EXPIRE) VALUES ('admin', 'I3ewzcozXWJxJ5S616Xu2w==', 'Y', 'Y');
INSERT INTO UMM_USER_ROLES (USERNAME, ROLENAME) VALUES ('admin', 'admin');

-- ---- Workflows, jobs, queues, scheduling, interaction and debugging (issues 4, 5) ----

-- Messages the engine keeps for an identifier (a UI dialog shows them): written by jobs at a
-- "dialog" step, read by getDBMsgByMessageId and getDBMsgAndTimestampByIdentifier.
CREATE TABLE DATABASE_MESSAGE (
    MESSAGE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    JOB_ID BIGINT,
    IDENTIFIER VARCHAR(255),
    DESCRIPTION VARCHAR(255),
    MESSAGE BLOB,
    TIME_STAMP TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- ---- Message queues and the audit trail (issue 6) ----

-- ---- Service order view, activations and transaction tracking (issue 7) ----

-- ---- Users, roles, teams and passwords (issue 8) ----

-- ---- Business calendars and log search (issue 9) ----

-- ---- Licence usage, counters and cluster status (issue 10) ----

-- ---- Self-monitoring and statistics (issue 11) ----

-- ---- Resource pools (issue 12) ----

-- ---- Inventory tree (issue 13) ----

-- ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

-- ---- Diagrams (issue 15) ----
