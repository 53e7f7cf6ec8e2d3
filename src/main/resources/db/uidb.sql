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

-- ---- Self-monitoring and statistics (issue 11) ----

-- ---- Resource pools (issue 12) ----

-- ---- Inventory tree (issue 13) ----

-- ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

-- ---- Diagrams (issue 15) ----
-- Diagram definitions (the XML described in the README) by name and solution.
CREATE TABLE XMAPS_DIAGRAM (
    DIAGRAM_ID VARCHAR(64) PRIMARY KEY,
    NAME VARCHAR(255) NOT NULL,
    SOLUTION VARCHAR(255),
    DEFINITION CLOB NOT NULL,
    UNIQUE (NAME, SOLUTION)
);

-- Saved node positions: <Coordinates><Node id="..." x="..." y="..."/>...</Coordinates>
CREATE TABLE XMAPS_DIAGRAM_COORDINATES (
    DIAGRAM_ID VARCHAR(64) PRIMARY KEY REFERENCES XMAPS_DIAGRAM (DIAGRAM_ID) ON DELETE CASCADE,
    COORDINATES CLOB
);

-- The operation types a diagram declares, and the roles granted each.
CREATE TABLE XMAPS_OPERATION_TYPE (
    OPERATION_TYPE_ID VARCHAR(64) PRIMARY KEY,
    DIAGRAM_ID VARCHAR(64) NOT NULL REFERENCES XMAPS_DIAGRAM (DIAGRAM_ID) ON DELETE CASCADE,
    NAME VARCHAR(255) NOT NULL,
    DESCRIPTION VARCHAR(255),
    ENABLED CHAR(1) DEFAULT 'Y' NOT NULL,
    UNIQUE (DIAGRAM_ID, NAME)
);

CREATE TABLE XMAPS_ROLE_OPERATION (
    ROLENAME VARCHAR(64) NOT NULL REFERENCES UMM_ROLES (ROLENAME) ON DELETE CASCADE,
    OPERATION_TYPE_ID VARCHAR(64) NOT NULL REFERENCES XMAPS_OPERATION_TYPE (OPERATION_TYPE_ID) ON DELETE CASCADE,
    PRIMARY KEY (ROLENAME, OPERATION_TYPE_ID)
);
