-- inventoryDB: tables come with the inventory areas

-- ---- Workflows, jobs, queues, scheduling, interaction and debugging ----

-- ---- Message queues and the audit trail ----

-- ---- Service order view, activations and transaction tracking ----

-- ---- Users, roles, teams and passwords ----

-- ---- Business calendars and log search ----

-- ---- Licence usage, counters and cluster status ----

-- ---- Self-monitoring and statistics ----

-- ---- Resource pools ----

-- ---- Inventory tree ----
-- Stored inventory filters and searches of a view (TREE, SOLUTION), with their assignments to
-- users (a filter may be mandatory for a user) and teams. DATA is the serialized filter values
-- or search.
CREATE TABLE INV_FILTER (
    NAME VARCHAR(64) NOT NULL, TREE VARCHAR(64) NOT NULL, SOLUTION VARCHAR(64) NOT NULL,
    DESCRIPTION VARCHAR(255), CRITERIA VARCHAR(1024), OWNER VARCHAR(64), FILTERDATA BLOB,
    PRIMARY KEY (NAME, TREE, SOLUTION)
);
CREATE TABLE INV_FILTER_USERS (
    NAME VARCHAR(64) NOT NULL, TREE VARCHAR(64) NOT NULL, SOLUTION VARCHAR(64) NOT NULL, USERNAME VARCHAR(64) NOT NULL,
    MANDATORY CHAR(1) DEFAULT 'N' NOT NULL,
    PRIMARY KEY (NAME, TREE, SOLUTION, USERNAME),
    FOREIGN KEY (NAME, TREE, SOLUTION) REFERENCES INV_FILTER ON DELETE CASCADE
);
CREATE TABLE INV_FILTER_TEAMS (
    NAME VARCHAR(64) NOT NULL, TREE VARCHAR(64) NOT NULL, SOLUTION VARCHAR(64) NOT NULL, TEAM VARCHAR(64) NOT NULL,
    PRIMARY KEY (NAME, TREE, SOLUTION, TEAM),
    FOREIGN KEY (NAME, TREE, SOLUTION) REFERENCES INV_FILTER ON DELETE CASCADE
);
CREATE TABLE INV_SEARCH (
    NAME VARCHAR(64) NOT NULL, TREE VARCHAR(64) NOT NULL, SOLUTION VARCHAR(64) NOT NULL,
    DESCRIPTION VARCHAR(255), BRANCHNAME VARCHAR(64), OWNER VARCHAR(64), SEARCHDATA BLOB,
    PRIMARY KEY (NAME, TREE, SOLUTION)
);
CREATE TABLE INV_SEARCH_USERS (
    NAME VARCHAR(64) NOT NULL, TREE VARCHAR(64) NOT NULL, SOLUTION VARCHAR(64) NOT NULL, USERNAME VARCHAR(64) NOT NULL,
    PRIMARY KEY (NAME, TREE, SOLUTION, USERNAME),
    FOREIGN KEY (NAME, TREE, SOLUTION) REFERENCES INV_SEARCH ON DELETE CASCADE
);
CREATE TABLE INV_SEARCH_TEAMS (
    NAME VARCHAR(64) NOT NULL, TREE VARCHAR(64) NOT NULL, SOLUTION VARCHAR(64) NOT NULL, TEAM VARCHAR(64) NOT NULL,
    PRIMARY KEY (NAME, TREE, SOLUTION, TEAM),
    FOREIGN KEY (NAME, TREE, SOLUTION) REFERENCES INV_SEARCH ON DELETE CASCADE
);

-- The general inventory resource of the stand-in bean com.hp.ov.activator.inventory.standin.Resource
-- (stubs/): AVAILABLE of CAPACITY units are free to reserve.
CREATE TABLE INV_RESOURCE (
    ID VARCHAR(64) PRIMARY KEY,
    NAME VARCHAR(255) NOT NULL,
    TYPE VARCHAR(64),
    STATUS VARCHAR(64),
    PARENT VARCHAR(64) REFERENCES INV_RESOURCE (ID),
    AVAILABLE INT DEFAULT 1 NOT NULL,
    CAPACITY INT DEFAULT 1 NOT NULL
);
-- The demo network of the shipped Network tree (VIEWTREE in uiDB).
INSERT INTO INV_RESOURCE (ID, NAME, TYPE, STATUS, PARENT, AVAILABLE, CAPACITY) VALUES
    ('site-a', 'Site A', 'site', 'up', NULL, 1, 1),
    ('site-b', 'Site B', 'site', 'down', NULL, 1, 1),
    ('r1', 'Router 1', 'router', 'up', 'site-a', 2, 2),
    ('r2', 'Router 2', 'router', 'down', 'site-a', 2, 2),
    ('r3', 'Router 3', 'router', 'up', 'site-a', 0, 1),
    ('r4', 'Router 4', 'router', 'up', 'site-a', 1, 1),
    ('r5', 'Switch 5', 'switch', 'down', 'site-a', 1, 1);

-- ---- Classic tree, workflow launch actions and extended attributes ----
ALTER TABLE INV_RESOURCE ADD COLUMN JOBID VARCHAR(20);
-- The extended attributes defined for the resources.
CREATE TABLE INV_RESOURCE_EXTATTR (NAME VARCHAR(64) PRIMARY KEY, DESCRIPTION VARCHAR(255));

-- ---- Diagrams ----
