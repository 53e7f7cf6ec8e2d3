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
-- The system user that logs single sign-on users in: system / system.
INSERT INTO UMM_USERS (USERNAME, PASSWORD, NEVER_EXPIRE) VALUES ('system', 'MBcoM5j8Qr_vNwmJyu2pWw==', 'Y');
INSERT INTO SYSTEM_USER_INFO (USERNAME, PASSWORD) VALUES ('system', 'MBcoM5j8Qr_vNwmJyu2pWw==');

-- ---- Workflows, jobs, queues, scheduling, interaction and debugging (issues 4, 5) ----

-- ---- Message queues and the audit trail (issue 6) ----

-- ---- Service order view, activations and transaction tracking (issue 7) ----

-- ---- Users, roles, teams and passwords (issue 8) ----

-- ---- Business calendars and log search (issue 9) ----

-- ---- Licence usage, counters and cluster status (issue 10) ----
-- Each cluster node's state as its engine records it: site state 1 primary, 0 standby; online,
-- suspended (by an operator), locked and internally suspended are 1 or 0.
ALTER TABLE CLUSTERNODELIST ADD (SITENAME VARCHAR(64) DEFAULT 'main' NOT NULL, SITE_STATE INT DEFAULT 1 NOT NULL,
    ONLINE_STATE INT DEFAULT 0 NOT NULL, SUSPEND_STATE INT DEFAULT 0 NOT NULL, LOCK_STATE INT DEFAULT 0 NOT NULL,
    INTERNAL_SUSPEND_STATE INT DEFAULT 0 NOT NULL, VIRTUAL_IP VARCHAR(64));

-- Where each node's virtual IP (on an interface) is configured now, after a takeover.
CREATE TABLE VIRTUALIPLIST (
    NODE_ORIGINALLY_CONFIGURED VARCHAR(255) NOT NULL,
    NODE_CURRENTLY_CONFIGURED VARCHAR(255),
    INTERFACE VARCHAR(64) NOT NULL,
    PRIMARY KEY (NODE_ORIGINALLY_CONFIGURED, INTERFACE)
);

-- Licence use by type (PPU, PAYG) and solution. Empty at a fresh start: no licence.
CREATE TABLE LICENSE_INFO (
    LICENSE_TYPE VARCHAR(16) NOT NULL,
    SOLUTION_NAME VARCHAR(64) NOT NULL,
    UNIT VARCHAR(64),
    USED_COUNT NUMBER(19) DEFAULT 0 NOT NULL,
    USED VARCHAR(255),
    CREATEDATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
    UPDATEDATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
    PRIMARY KEY (LICENSE_TYPE, SOLUTION_NAME)
);

-- Pay-as-you-go usage the engine meters: requests counted in each interval and the threshold then in
-- force. IN_TOTALS / VIOLATION_COUNTED turn 'N' when the consolidated counters / the threshold
-- violations are reset. Empty at a fresh start.
CREATE TABLE PAYG_USAGE (
    INTERVAL_START TIMESTAMP PRIMARY KEY,
    INTERVAL_MS NUMBER(19) NOT NULL,
    REQUESTS NUMBER(19) NOT NULL,
    THRESHOLD NUMBER(19) NOT NULL,
    IN_TOTALS CHAR(1) DEFAULT 'Y' NOT NULL,
    VIOLATION_COUNTED CHAR(1) DEFAULT 'Y' NOT NULL
);

-- ---- Self-monitoring and statistics (issue 11) ----

-- ---- Resource pools (issue 12) ----

-- ---- Inventory tree (issue 13) ----

-- ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

-- ---- Diagrams (issue 15) ----
