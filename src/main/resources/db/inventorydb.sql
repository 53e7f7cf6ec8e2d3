-- inventoryDB: tables come with the inventory areas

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
