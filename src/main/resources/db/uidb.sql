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

-- ---- Message queues and the audit trail (issue 6) ----

-- ---- Service order view, activations and transaction tracking (issue 7) ----

-- ---- Users, roles, teams and passwords (issue 8) ----

-- ---- Business calendars and log search (issue 9) ----

-- ---- Licence usage, counters and cluster status (issue 10) ----

-- ---- Self-monitoring and statistics (issue 11) ----

-- ---- Resource pools (issue 12) ----

-- ---- Inventory tree (issue 13) ----
-- Inventory tree definitions (views), one XML per solution and tree; the console reloads a tree
-- whose CHECKSUM||SOLUTIONSEQUENCENUMBER changes.
CREATE TABLE VIEWTREE (
    SOLUTION VARCHAR(64) NOT NULL,
    NAME VARCHAR(64) NOT NULL,
    TDDATA BLOB NOT NULL,
    CHECKSUM VARCHAR(64) NOT NULL,
    SOLUTIONSEQUENCENUMBER NUMBER(10) DEFAULT 0 NOT NULL,
    PRIMARY KEY (SOLUTION, NAME)
);
INSERT INTO VIEWTREE (SOLUTION, NAME, TDDATA, CHECKSUM, SOLUTIONSEQUENCENUMBER)
    VALUES ('demo', 'Network', FILE_READ('classpath:db/network-tree.xml'), '1', 1);

-- ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

-- ---- Diagrams (issue 15) ----
