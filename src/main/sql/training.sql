-- The training tables of the master database grammar.sqlite; run by sqlite3 after grammar.sql,
-- which holds lang, localization_ui, lesson_group 1 and lessons 1, 2 and 3.
-- GrammarDatabaseHelper copies each table into the user database by rewriting the text
-- "CREATE TABLE <name>" of its DDL, so every DDL begins exactly that way, without quotes.
-- Every lesson has one training of each type: 1 normal, 2 tense, 3 jubako, 4 uti-yoso.
-- Assets named here: images/training_promotion/ (question and answer images),
-- sounds/training_promotion/ (answer voices), images/card/ (jubako cards and their _over copies);
-- the uti-yoso column headers are drawables (res/drawable/utiyoso_header_*.png).

CREATE TABLE training (id INTEGER PRIMARY KEY, lesson_id INTEGER, lesson_group_id INTEGER, question_format_id INTEGER, type INTEGER, training_name TEXT, training_name_e TEXT, image_filename TEXT, voice_filename TEXT, sort INTEGER);

CREATE TABLE training_normal (id INTEGER PRIMARY KEY, training_id INTEGER, image_filename TEXT, movie_filename TEXT, sound_filename TEXT);

-- answer_column: 1 or 2 is the answer slot the choice belongs in, 0 a distractor.
CREATE TABLE training_normal_choice (id INTEGER PRIMARY KEY, normal_id INTEGER, word TEXT, answer_column INTEGER, sort INTEGER);

-- answerN = 1 shows slot N. hinshi_type: 1 verb, 2 adjective.
CREATE TABLE training_tense (id INTEGER PRIMARY KEY, training_id INTEGER, tense_type INTEGER, answer1 INTEGER, answer2 INTEGER, answer3 INTEGER, answer4 INTEGER, answer5 INTEGER, answer6 INTEGER, answer7 INTEGER, sound_filename TEXT, hinshi_type INTEGER);

-- type: 3 example (shown in its slot), others draggable. answer k (1..7) belongs in slot
-- (2, 4, 1, 3, 5, 6, 7)[k-1]; 0 is not graded.
CREATE TABLE training_tense_choice (id INTEGER PRIMARY KEY, tense_id INTEGER, type INTEGER, answer INTEGER, word TEXT, sort INTEGER);

CREATE TABLE card (id INTEGER PRIMARY KEY, name TEXT, card_filename TEXT, jubako_back_filename TEXT);

-- type: 3 example, 2 answer, 1 dummy. The reader swaps the coordinates: column y is the box
-- column (1..4, left to right) and column x the box row (1..3); x = 0 and y = 0 is no box.
CREATE TABLE training_jubako (id INTEGER PRIMARY KEY, training_id INTEGER, type INTEGER, x INTEGER, y INTEGER, word TEXT, word_size TEXT, card_id INTEGER, sort INTEGER);

CREATE TABLE training_jubako_sound (id INTEGER PRIMARY KEY, training_id INTEGER, sound_filename TEXT);

-- left_name, center_name, right_name: the column header drawables. utiyoso_flag 0 also checks
-- that each row holds its own choices.
CREATE TABLE training_utiyoso (id INTEGER PRIMARY KEY, training_id INTEGER, left_name TEXT, center_name TEXT, right_name TEXT, utiyoso_flag INTEGER, sound_filename TEXT);

-- type: 3 example, 2 answer, 1 dummy. position is the column (1..3), group_number the row (1..3).
CREATE TABLE training_utiyoso_choice (id INTEGER PRIMARY KEY, utiyoso_id INTEGER, type INTEGER, position INTEGER, group_flg INTEGER, group_number INTEGER, word TEXT, sort INTEGER);

INSERT INTO training VALUES
 (1, 1, 1, NULL, 1, 'Q1 文をつくろう', 'Q1 Make the sentence', 'train_01_a.png', 'train_01_a.wav', 1),
 (2, 1, 1, NULL, 2, 'Q2 「いく」の時制', 'Q2 Tenses of iku', 'train_02_a.png', 'train_02_a.wav', 2),
 (3, 1, 1, NULL, 3, 'Q3 重箱にならべよう', 'Q3 Fill the jubako', 'train_03_a.png', 'train_03_a.wav', 3),
 (4, 1, 1, NULL, 4, 'Q4 だれがどこへ？', 'Q4 Who went where?', 'train_04_a.png', 'train_04_a.wav', 4),
 (5, 2, 1, NULL, 1, 'Q1 文をつくろう', 'Q1 Make the sentence', 'train_05_a.png', 'train_05_a.wav', 1),
 (6, 2, 1, NULL, 2, 'Q2 「たべる」の時制', 'Q2 Tenses of taberu', 'train_06_a.png', 'train_06_a.wav', 2),
 (7, 2, 1, NULL, 3, 'Q3 重箱にならべよう', 'Q3 Fill the jubako', 'train_07_a.png', 'train_07_a.wav', 3),
 (8, 2, 1, NULL, 4, 'Q4 なにを？', 'Q4 What did they do?', 'train_08_a.png', 'train_08_a.wav', 4),
 (9, 3, 1, NULL, 1, 'Q1 文をつくろう', 'Q1 Make the sentence', 'train_09_a.png', 'train_09_a.wav', 1),
 (10, 3, 1, NULL, 2, 'Q2 「たのしい」の時制', 'Q2 Tenses of tanoshii', 'train_10_a.png', 'train_10_a.wav', 2),
 (11, 3, 1, NULL, 3, 'Q3 重箱にならべよう', 'Q3 Fill the jubako', 'train_11_a.png', 'train_11_a.wav', 3),
 (12, 3, 1, NULL, 4, 'Q4 どの助詞？', 'Q4 Which particle?', 'train_12_a.png', 'train_12_a.wav', 4);

-- Type 1: the question picture shows the sentence with its two blanks.
INSERT INTO training_normal VALUES
 (1, 1, 'normal_01_q.png', NULL, NULL),
 (2, 5, 'normal_05_q.png', NULL, NULL),
 (3, 9, 'normal_09_q.png', NULL, NULL);

INSERT INTO training_normal_choice VALUES
 (1, 1, 'へ', 1, 1),
 (2, 1, 'を', 0, 2),
 (3, 1, 'たべました', 0, 3),
 (4, 1, 'いきました', 2, 4),
 (5, 2, 'を', 1, 1),
 (6, 2, 'で', 0, 2),
 (7, 2, 'たべました', 2, 3),
 (8, 2, 'いきました', 0, 4),
 (9, 3, 'で', 1, 1),
 (10, 3, 'へ', 0, 2),
 (11, 3, 'べんきょうします', 2, 3),
 (12, 3, 'たべます', 0, 4);

-- Type 2: slots 1 (now), 2 (past), 3 (now, negative) and 4 (past, negative); slot 1 is the example.
INSERT INTO training_tense VALUES
 (1, 2, 1, 1, 1, 1, 1, 0, 0, 0, NULL, 1),
 (2, 6, 1, 1, 1, 1, 1, 0, 0, 0, NULL, 1),
 (3, 10, 1, 1, 1, 1, 1, 0, 0, 0, NULL, 2);

INSERT INTO training_tense_choice VALUES
 (1, 1, 3, 3, 'いきます', 1),
 (2, 1, 2, 1, 'いきました', 2),
 (3, 1, 2, 4, 'いきません', 3),
 (4, 1, 2, 2, 'いきませんでした', 4),
 (5, 1, 1, 0, 'いった', 5),
 (6, 2, 3, 3, 'たべます', 1),
 (7, 2, 2, 1, 'たべました', 2),
 (8, 2, 2, 4, 'たべません', 3),
 (9, 2, 2, 2, 'たべませんでした', 4),
 (10, 2, 1, 0, 'たべる', 5),
 (11, 3, 3, 3, 'たのしいです', 1),
 (12, 3, 2, 1, 'たのしかったです', 2),
 (13, 3, 2, 4, 'たのしくないです', 3),
 (14, 3, 2, 2, 'たのしくなかったです', 4),
 (15, 3, 1, 0, 'たのしく', 5);

-- Type 3: one row of boxes, who / when / where or what / verb; the first box is the example.
INSERT INTO card VALUES
 (1, 'topic', 'card_topic.png', 'jubako_topic.png'),
 (2, 'time', 'card_time.png', 'jubako_time.png'),
 (3, 'object', 'card_object.png', 'jubako_object.png'),
 (4, 'place', 'card_place.png', 'jubako_place.png'),
 (5, 'verb', 'card_verb.png', 'jubako_verb.png');

INSERT INTO training_jubako VALUES
 (1, 3, 3, 1, 1, 'わたしは', 'わたしは', 1, 1),
 (2, 3, 2, 1, 2, 'きのう', 'きのう', 2, 2),
 (3, 3, 2, 1, 3, 'コンビニへ', 'コンビニへ', 4, 3),
 (4, 3, 2, 1, 4, 'いきました', 'いきました', 5, 4),
 (5, 3, 1, 0, 0, 'けさ', 'けさ', NULL, 5),
 (6, 3, 1, 0, 0, 'パンを', 'パンを', NULL, 6),
 (7, 7, 3, 1, 1, 'わたしは', 'わたしは', 1, 1),
 (8, 7, 2, 1, 2, 'けさ', 'けさ', 2, 2),
 (9, 7, 2, 1, 3, 'パンを', 'パンを', 3, 3),
 (10, 7, 2, 1, 4, 'たべました', 'たべました', 5, 4),
 (11, 7, 1, 0, 0, 'きのう', 'きのう', NULL, 5),
 (12, 7, 1, 0, 0, 'コンビニへ', 'コンビニへ', NULL, 6),
 (13, 11, 3, 1, 1, 'わたしは', 'わたしは', 1, 1),
 (14, 11, 2, 1, 2, 'まいにち', 'まいにち', 2, 2),
 (15, 11, 2, 1, 3, 'としょかんで', 'としょかんで', 4, 3),
 (16, 11, 2, 1, 4, 'べんきょうします', 'べんきょうします', 5, 4),
 (17, 11, 1, 0, 0, 'きのう', 'きのう', NULL, 5),
 (18, 11, 1, 0, 0, 'コンビニへ', 'コンビニへ', NULL, 6);

-- Type 4: three rows; the first and last columns are examples, the middle one is answered.
INSERT INTO training_utiyoso VALUES
 (1, 4, 'utiyoso_header_dare.png', 'utiyoso_header_doko.png', 'utiyoso_header_doushi.png', 0, NULL),
 (2, 8, 'utiyoso_header_dare.png', 'utiyoso_header_nani.png', 'utiyoso_header_doushi.png', 0, NULL),
 (3, 12, 'utiyoso_header_meishi.png', 'utiyoso_header_joshi.png', 'utiyoso_header_doushi.png', 0, NULL);

INSERT INTO training_utiyoso_choice VALUES
 (1, 1, 3, 1, 1, 1, 'せんせいは', 1),
 (2, 1, 3, 3, 1, 1, 'いきました', 2),
 (3, 1, 3, 1, 1, 2, 'いしゃは', 3),
 (4, 1, 3, 3, 1, 2, 'いきました', 4),
 (5, 1, 3, 1, 1, 3, 'てんいんは', 5),
 (6, 1, 3, 3, 1, 3, 'いきました', 6),
 (7, 1, 2, 2, 1, 1, 'がっこうへ', 7),
 (8, 1, 2, 2, 1, 2, 'びょういんへ', 8),
 (9, 1, 2, 2, 1, 3, 'みせへ', 9),
 (10, 1, 1, 0, 0, 0, 'としょかんで', 10),
 (11, 2, 3, 1, 1, 1, 'わたしは', 1),
 (12, 2, 3, 3, 1, 1, 'たべました', 2),
 (13, 2, 3, 1, 1, 2, 'あには', 3),
 (14, 2, 3, 3, 1, 2, 'のみました', 4),
 (15, 2, 3, 1, 1, 3, 'いもうとは', 5),
 (16, 2, 3, 3, 1, 3, 'よみました', 6),
 (17, 2, 2, 2, 1, 1, 'パンを', 7),
 (18, 2, 2, 2, 1, 2, 'コーヒーを', 8),
 (19, 2, 2, 2, 1, 3, 'ほんを', 9),
 (20, 2, 1, 0, 0, 0, 'コンビニへ', 10),
 (21, 3, 3, 1, 1, 1, 'コンビニ', 1),
 (22, 3, 3, 3, 1, 1, 'いきました', 2),
 (23, 3, 3, 1, 1, 2, 'としょかん', 3),
 (24, 3, 3, 3, 1, 2, 'べんきょうしました', 4),
 (25, 3, 3, 1, 1, 3, 'パン', 5),
 (26, 3, 3, 3, 1, 3, 'たべました', 6),
 (27, 3, 2, 2, 1, 1, 'へ', 7),
 (28, 3, 2, 2, 1, 2, 'で', 8),
 (29, 3, 2, 2, 1, 3, 'を', 9),
 (30, 3, 1, 0, 0, 0, 'が', 10);
