-- The user database template grammar_memorization.sqlite (assets), built by the build with
-- sqlite3. createAndUpdateDatabase copies it into databases/ and then adds the master's tables.
-- PRAGMA user_version stays 0 (the helpers open the file as version 1).

-- Learned state per training: is_learned 0 not tried, 1 correct, 2 wrong.
CREATE TABLE grammar_memorization (id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL, training_id INTEGER NOT NULL, is_learned INTEGER NOT NULL);

-- The same rows kept for upload; flag 0 live, 1 deleted.
CREATE TABLE user_data_upload_grammar_memorization (id INTEGER PRIMARY KEY, lesson_id INTEGER NOT NULL, training_id INTEGER NOT NULL, is_learned INTEGER NOT NULL, flag INTEGER NOT NULL DEFAULT 0);
