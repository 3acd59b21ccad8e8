-- The master database grammar.sqlite (assets), built by the build with sqlite3; training.sql then
-- adds the training tables and card to the same file.
-- GrammarDatabaseHelper.createAndUpdateDatabase copies every table into the user database by
-- rewriting the text "CREATE TABLE <name>" of its DDL, so every DDL begins exactly that way,
-- without quotes. PRAGMA user_version stays 0 (the helpers open the files as version 1).
-- lang and localization_ui have keys, so that a rebuild's INSERT OR REPLACE merges old rows.

-- Languages the language dialog lists (sorted by sort; version 0 would hide one).
CREATE TABLE lang (lang_id TEXT PRIMARY KEY, lang_name TEXT, version INTEGER, sort INTEGER);

INSERT INTO lang VALUES ('ja', '日本語', 1, 1);
INSERT INTO lang VALUES ('en', 'English', 1, 2);

-- Level the lesson groups belong to (read only outside the promo build).
CREATE TABLE level (id INTEGER PRIMARY KEY, level_id TEXT, level_name TEXT, contents_version INTEGER, flag INTEGER DEFAULT 0);

INSERT INTO level VALUES (1, 'b1', 'B1', 1, 0);

-- One lesson group with three lessons; lessons 1 to 3 show scenes 1 to 3.
-- lesson has no level_id column: LessonDatabaseHelper filters with an unqualified level_id.
CREATE TABLE lesson_group (id INTEGER PRIMARY KEY, lesson_group_name TEXT, lesson_group_name_e TEXT, level_id TEXT, sort INTEGER);

CREATE TABLE lesson (id INTEGER PRIMARY KEY, lesson_group_id INTEGER, lesson_no TEXT, name TEXT, name_e TEXT, sort INTEGER);

INSERT INTO lesson_group VALUES (1, 'はじめての助詞', 'First particles', 'b1', 1);

INSERT INTO lesson VALUES (1, 1, 'Lesson 1', 'へ：行き先', 'He (e): where you go', 1);
INSERT INTO lesson VALUES (2, 1, 'Lesson 2', 'を：動作の対象', 'Wo (o): what you act on', 2);
INSERT INTO lesson VALUES (3, 1, 'Lesson 3', 'で：動作の場所', 'De: where you do it', 3);

-- Question menu (read only outside the promo build; no rows in this build).
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT);

CREATE TABLE question (id INTEGER PRIMARY KEY, category_id INTEGER, level_id TEXT, name TEXT, sort INTEGER);

CREATE TABLE question_format (id INTEGER PRIMARY KEY, question_id INTEGER, name TEXT, sort INTEGER);

-- Texts of the screens, by identifier and language. A literal \n in an expression becomes a
-- line break where the screen reads it through getLocalizedResourceString.
CREATE TABLE localization_ui (identifier TEXT NOT NULL, lang TEXT NOT NULL, expression TEXT, PRIMARY KEY (identifier, lang));

-- Top screen
INSERT INTO localization_ui VALUES ('40', 'ja', '江副式');
INSERT INTO localization_ui VALUES ('40', 'en', 'Ezoe-shiki');

-- Lesson list and lesson menu
INSERT INTO localization_ui VALUES ('41', 'ja', 'レッスン');
INSERT INTO localization_ui VALUES ('41', 'en', 'Lessons');
INSERT INTO localization_ui VALUES ('44', 'ja', '学習');
INSERT INTO localization_ui VALUES ('44', 'en', 'Study');
INSERT INTO localization_ui VALUES ('47', 'ja', 'レッスンメニュー');
INSERT INTO localization_ui VALUES ('47', 'en', 'Lesson menu');
INSERT INTO localization_ui VALUES ('48', 'ja', '会話文');
INSERT INTO localization_ui VALUES ('48', 'en', 'Conversation');
INSERT INTO localization_ui VALUES ('49', 'ja', '学習項目');
INSERT INTO localization_ui VALUES ('49', 'en', 'Grammar');
INSERT INTO localization_ui VALUES ('50', 'ja', 'トレーニング');
INSERT INTO localization_ui VALUES ('50', 'en', 'Training');

-- Conversation
INSERT INTO localization_ui VALUES ('51', 'ja', '会話文');
INSERT INTO localization_ui VALUES ('51', 'en', 'Conversation');
INSERT INTO localization_ui VALUES ('52', 'ja', '会話を聞いてみましょう。吹き出しをタップすると、ことばをくわしく見られます。');
INSERT INTO localization_ui VALUES ('52', 'en', 'Listen to the conversation. Tap a speech balloon to look at its words.');
INSERT INTO localization_ui VALUES ('55', 'ja', '聞く');
INSERT INTO localization_ui VALUES ('55', 'en', 'Listen');
INSERT INTO localization_ui VALUES ('56', 'ja', '分解');
INSERT INTO localization_ui VALUES ('56', 'en', 'Breakdown');
INSERT INTO localization_ui VALUES ('57', 'ja', '学習項目へ');
INSERT INTO localization_ui VALUES ('57', 'en', 'Grammar');
INSERT INTO localization_ui VALUES ('59', 'ja', '会話文のことば');
INSERT INTO localization_ui VALUES ('59', 'en', 'Words of the conversation');
INSERT INTO localization_ui VALUES ('64', 'ja', 'もう一度');
INSERT INTO localization_ui VALUES ('64', 'en', 'Replay');

-- Learning
INSERT INTO localization_ui VALUES ('65', 'ja', '学習項目');
INSERT INTO localization_ui VALUES ('65', 'en', 'Grammar');
INSERT INTO localization_ui VALUES ('68', 'ja', '例文');
INSERT INTO localization_ui VALUES ('68', 'en', 'Examples');
INSERT INTO localization_ui VALUES ('69', 'ja', 'トレーニングへ');
INSERT INTO localization_ui VALUES ('69', 'en', 'Training');
INSERT INTO localization_ui VALUES ('70', 'ja', '例文');
INSERT INTO localization_ui VALUES ('70', 'en', 'Examples');
INSERT INTO localization_ui VALUES ('74', 'ja', '聞く');
INSERT INTO localization_ui VALUES ('74', 'en', 'Listen');
INSERT INTO localization_ui VALUES ('178', 'ja', '文法のポイント');
INSERT INTO localization_ui VALUES ('178', 'en', 'Grammar point');
INSERT INTO localization_ui VALUES ('179', 'ja', '重箱の絵か「解説」をタップすると、助詞の説明が読めます。');
INSERT INTO localization_ui VALUES ('179', 'en', 'Tap the box picture or Explanation to read about the particle.');
INSERT INTO localization_ui VALUES ('180', 'ja', '「例文」をタップすると、例文が聞けます。');
INSERT INTO localization_ui VALUES ('180', 'en', 'Tap Examples to hear example sentences.');

-- Tabs (conversation, learning, training screens)
INSERT INTO localization_ui VALUES ('77', 'ja', '会話文');
INSERT INTO localization_ui VALUES ('77', 'en', 'Conversation');
INSERT INTO localization_ui VALUES ('78', 'ja', '学習項目');
INSERT INTO localization_ui VALUES ('78', 'en', 'Grammar');
INSERT INTO localization_ui VALUES ('79', 'ja', 'トレーニング');
INSERT INTO localization_ui VALUES ('79', 'en', 'Training');

-- Training screens and their answer panels
INSERT INTO localization_ui VALUES ('81', 'ja', '正しいことばを空欄に入れましょう。');
INSERT INTO localization_ui VALUES ('81', 'en', 'Put the right words into the blanks.');
INSERT INTO localization_ui VALUES ('83', 'ja', 'ことばを正しい形の枠に入れましょう。');
INSERT INTO localization_ui VALUES ('83', 'en', 'Put each word into the box for its form.');
INSERT INTO localization_ui VALUES ('84', 'ja', 'こたえ');
INSERT INTO localization_ui VALUES ('84', 'en', 'Answer');
INSERT INTO localization_ui VALUES ('86', 'ja', 'ことばを重箱の正しい箱に入れましょう。');
INSERT INTO localization_ui VALUES ('86', 'en', 'Put the words into the right boxes.');
INSERT INTO localization_ui VALUES ('87', 'ja', 'こたえ');
INSERT INTO localization_ui VALUES ('87', 'en', 'Answer');
INSERT INTO localization_ui VALUES ('89', 'ja', 'ことばを「うち」と「よそ」に分けましょう。');
INSERT INTO localization_ui VALUES ('89', 'en', 'Sort the words into inside and outside.');
INSERT INTO localization_ui VALUES ('93', 'ja', 'こたえ');
INSERT INTO localization_ui VALUES ('93', 'en', 'Answer');
INSERT INTO localization_ui VALUES ('94', 'ja', 'これが最後の問題です。');
INSERT INTO localization_ui VALUES ('94', 'en', 'This is the last question.');
INSERT INTO localization_ui VALUES ('95', 'ja', 'こたえを聞く');
INSERT INTO localization_ui VALUES ('95', 'en', 'Listen to the answer');
INSERT INTO localization_ui VALUES ('96', 'ja', 'こたえを見る');
INSERT INTO localization_ui VALUES ('96', 'en', 'Show the answer');
INSERT INTO localization_ui VALUES ('97', 'ja', 'ざんねん！もう一度考えてみましょう。');
INSERT INTO localization_ui VALUES ('97', 'en', 'Not quite. Think again!');
INSERT INTO localization_ui VALUES ('98', 'ja', 'キャンセル');
INSERT INTO localization_ui VALUES ('98', 'en', 'Cancel');
INSERT INTO localization_ui VALUES ('181', 'ja', '閉じる');
INSERT INTO localization_ui VALUES ('181', 'en', 'Close');
INSERT INTO localization_ui VALUES ('182', 'ja', 'こたえ');
INSERT INTO localization_ui VALUES ('182', 'en', 'Answer');
INSERT INTO localization_ui VALUES ('183', 'ja', 'OK');
INSERT INTO localization_ui VALUES ('183', 'en', 'OK');

-- Offline alert (video buttons)
INSERT INTO localization_ui VALUES ('58', 'ja', 'インターネットに接続されていません。動画を見るには接続してください。');
INSERT INTO localization_ui VALUES ('58', 'en', 'You are offline. Connect to the internet to watch the video.');

-- Links
INSERT INTO localization_ui VALUES ('99', 'ja', 'リンク');
INSERT INTO localization_ui VALUES ('99', 'en', 'Links');
INSERT INTO localization_ui VALUES ('100', 'ja', 'もっと日本語を学ぼう');
INSERT INTO localization_ui VALUES ('100', 'en', 'Learn more Japanese');
INSERT INTO localization_ui VALUES ('101', 'ja', 'こちらのページもご覧ください！');
INSERT INTO localization_ui VALUES ('101', 'en', 'Have a look at these pages!');
INSERT INTO localization_ui VALUES ('102', 'ja', '日本語を学ぶ人のためのアプリとレッスン');
INSERT INTO localization_ui VALUES ('102', 'en', 'Apps and lessons for learners of Japanese');
INSERT INTO localization_ui VALUES ('103', 'ja', 'パートナーと学校のご案内');
INSERT INTO localization_ui VALUES ('103', 'en', 'Our partners and our school');

-- Settings
INSERT INTO localization_ui VALUES ('104', 'ja', '設定');
INSERT INTO localization_ui VALUES ('104', 'en', 'Settings');
INSERT INTO localization_ui VALUES ('105', 'ja', '言語');
INSERT INTO localization_ui VALUES ('105', 'en', 'Language');
INSERT INTO localization_ui VALUES ('106', 'ja', '回答履歴');
INSERT INTO localization_ui VALUES ('106', 'en', 'Answer history');
INSERT INTO localization_ui VALUES ('107', 'ja', '履歴を消去');
INSERT INTO localization_ui VALUES ('107', 'en', 'Clear history');
INSERT INTO localization_ui VALUES ('108', 'ja', '回答履歴をすべて消去しますか？');
INSERT INTO localization_ui VALUES ('108', 'en', 'Clear all answer history?');
INSERT INTO localization_ui VALUES ('109', 'ja', '記録のしかた');
INSERT INTO localization_ui VALUES ('109', 'en', 'Recording mode');
INSERT INTO localization_ui VALUES ('110', 'ja', '自動：回答が記録されます。');
INSERT INTO localization_ui VALUES ('110', 'en', 'Auto: your answers are recorded.');
INSERT INTO localization_ui VALUES ('111', 'ja', '半自動：回答が記録され、星をタップして変えられます。');
INSERT INTO localization_ui VALUES ('111', 'en', 'Semi-auto: answers are recorded, and a tap on a star changes it.');
INSERT INTO localization_ui VALUES ('112', 'ja', '手動：回答は記録されません。星をタップして付けます。');
INSERT INTO localization_ui VALUES ('112', 'en', 'Manual: answers are not recorded; tap a star to set it.');
INSERT INTO localization_ui VALUES ('C47', 'ja', '利用規約');
INSERT INTO localization_ui VALUES ('C47', 'en', 'Terms of Use');
INSERT INTO localization_ui VALUES ('C48', 'ja', 'プライバシーポリシー');
INSERT INTO localization_ui VALUES ('C48', 'en', 'Privacy Policy');

-- Language dialog
INSERT INTO localization_ui VALUES ('177', 'ja', '言語を選んでください');
INSERT INTO localization_ui VALUES ('177', 'en', 'Select a language');

-- Ezoe-shiki menu and its screens
INSERT INTO localization_ui VALUES ('113', 'ja', '江副式');
INSERT INTO localization_ui VALUES ('113', 'en', 'Ezoe-shiki');
INSERT INTO localization_ui VALUES ('114', 'ja', '日本語のしくみ');
INSERT INTO localization_ui VALUES ('114', 'en', 'How Japanese works');
INSERT INTO localization_ui VALUES ('115', 'ja', '日本語の特徴');
INSERT INTO localization_ui VALUES ('115', 'en', 'Features of Japanese');
INSERT INTO localization_ui VALUES ('116', 'ja', '品詞の種類');
INSERT INTO localization_ui VALUES ('116', 'en', 'Parts of speech');
INSERT INTO localization_ui VALUES ('117', 'ja', '助詞の種類');
INSERT INTO localization_ui VALUES ('117', 'en', 'Types of particles');
INSERT INTO localization_ui VALUES ('118', 'ja', '階層構造');
INSERT INTO localization_ui VALUES ('118', 'en', 'Layered structure');
INSERT INTO localization_ui VALUES ('119', 'ja', '日本語の特徴');
INSERT INTO localization_ui VALUES ('119', 'en', 'Features of Japanese');
INSERT INTO localization_ui VALUES ('120', 'ja', '品詞の種類');
INSERT INTO localization_ui VALUES ('120', 'en', 'Parts of speech');
INSERT INTO localization_ui VALUES ('121', 'ja', '助詞の種類');
INSERT INTO localization_ui VALUES ('121', 'en', 'Types of particles');
INSERT INTO localization_ui VALUES ('122', 'ja', '階層構造');
INSERT INTO localization_ui VALUES ('122', 'en', 'Layered structure');
-- Layered structure: balloon, Try button, the label over the sentence, the sentence's gloss
INSERT INTO localization_ui VALUES ('129', 'ja', '「やってみる」をタップして、語順を変えても意味が同じことを確かめましょう。');
INSERT INTO localization_ui VALUES ('129', 'en', 'Tap Try: the word order changes, but the meaning stays the same.');
INSERT INTO localization_ui VALUES ('130', 'ja', 'やってみる');
INSERT INTO localization_ui VALUES ('130', 'en', 'Try');
INSERT INTO localization_ui VALUES ('131', 'ja', '例文');
INSERT INTO localization_ui VALUES ('131', 'en', 'Example');
INSERT INTO localization_ui VALUES ('135', 'ja', 'あした　バスで　がっこうへ　いく');
INSERT INTO localization_ui VALUES ('135', 'en', 'I will go to school by bus tomorrow.');

-- Grammar menu, question list and chapter dialog (outside the promo build)
INSERT INTO localization_ui VALUES ('5', 'ja', 'レッスン');
INSERT INTO localization_ui VALUES ('5', 'en', 'Lessons');
INSERT INTO localization_ui VALUES ('200', 'ja', '文法メニュー');
INSERT INTO localization_ui VALUES ('200', 'en', 'Grammar menu');
INSERT INTO localization_ui VALUES ('201', 'ja', '品詞');
INSERT INTO localization_ui VALUES ('201', 'en', 'Parts of speech');
INSERT INTO localization_ui VALUES ('202', 'ja', '文章');
INSERT INTO localization_ui VALUES ('202', 'en', 'Sentences');
INSERT INTO localization_ui VALUES ('203', 'ja', '表現');
INSERT INTO localization_ui VALUES ('203', 'en', 'Expressions');
INSERT INTO localization_ui VALUES ('204', 'ja', '絵と音');
INSERT INTO localization_ui VALUES ('204', 'en', 'Pictures and sounds');
INSERT INTO localization_ui VALUES ('206', 'ja', '章を選んでください');
INSERT INTO localization_ui VALUES ('206', 'en', 'Select chapters');
INSERT INTO localization_ui VALUES ('207', 'ja', '章を1つ以上選んでください。');
INSERT INTO localization_ui VALUES ('207', 'en', 'Please select at least one chapter.');
INSERT INTO localization_ui VALUES ('C46', 'ja', 'レベルを選んでください');
INSERT INTO localization_ui VALUES ('C46', 'en', 'Select a level');

-- Shared dialogs: terms of use, login, updates, server messages (outside the promo build).
-- XXX is replaced by a size or a status code where the code says so.
INSERT INTO localization_ui VALUES ('C1', 'ja', '利用規約');
INSERT INTO localization_ui VALUES ('C1', 'en', 'Terms of Use');
INSERT INTO localization_ui VALUES ('C2', 'ja', '同意する');
INSERT INTO localization_ui VALUES ('C2', 'en', 'Agree');
INSERT INTO localization_ui VALUES ('C3', 'ja', '同意しない');
INSERT INTO localization_ui VALUES ('C3', 'en', 'Disagree');
INSERT INTO localization_ui VALUES ('C4', 'ja', 'お知らせ');
INSERT INTO localization_ui VALUES ('C4', 'en', 'Notice');
INSERT INTO localization_ui VALUES ('C5', 'ja', 'ユーザーIDとパスワードを入力してください。');
INSERT INTO localization_ui VALUES ('C5', 'en', 'Enter your user ID and password.');
INSERT INTO localization_ui VALUES ('C6', 'ja', 'ユーザーID');
INSERT INTO localization_ui VALUES ('C6', 'en', 'User ID');
INSERT INTO localization_ui VALUES ('C7', 'ja', 'パスワード');
INSERT INTO localization_ui VALUES ('C7', 'en', 'Password');
INSERT INTO localization_ui VALUES ('C8', 'ja', 'パスワードを保存する');
INSERT INTO localization_ui VALUES ('C8', 'en', 'Save password');
INSERT INTO localization_ui VALUES ('C9', 'ja', 'Wi-Fi設定');
INSERT INTO localization_ui VALUES ('C9', 'en', 'Wi-Fi settings');
INSERT INTO localization_ui VALUES ('C10', 'ja', 'ログイン');
INSERT INTO localization_ui VALUES ('C10', 'en', 'Log in');
INSERT INTO localization_ui VALUES ('C11', 'ja', '終了');
INSERT INTO localization_ui VALUES ('C11', 'en', 'Quit');
INSERT INTO localization_ui VALUES ('C12', 'ja', 'キャンセル');
INSERT INTO localization_ui VALUES ('C12', 'en', 'Cancel');
INSERT INTO localization_ui VALUES ('C15', 'ja', 'サーバーに接続しています…');
INSERT INTO localization_ui VALUES ('C15', 'en', 'Connecting to the server...');
INSERT INTO localization_ui VALUES ('C16', 'ja', '学習データ');
INSERT INTO localization_ui VALUES ('C16', 'en', 'Your data');
INSERT INTO localization_ui VALUES ('C17', 'ja', 'サーバーに保存された学習データをダウンロードしますか？');
INSERT INTO localization_ui VALUES ('C17', 'en', 'Download your saved data from the server?');
INSERT INTO localization_ui VALUES ('C18', 'ja', 'はい');
INSERT INTO localization_ui VALUES ('C18', 'en', 'Yes');
INSERT INTO localization_ui VALUES ('C19', 'ja', 'いいえ');
INSERT INTO localization_ui VALUES ('C19', 'en', 'No');
INSERT INTO localization_ui VALUES ('C20', 'ja', '新しいコンテンツがあります。');
INSERT INTO localization_ui VALUES ('C20', 'en', 'New content is available.');
INSERT INTO localization_ui VALUES ('C21', 'ja', 'ダウンロードサイズ：XXX MB');
INSERT INTO localization_ui VALUES ('C21', 'en', 'Download size: XXX MB');
INSERT INTO localization_ui VALUES ('C22', 'ja', 'Wi-Fiでのダウンロードをおすすめします。');
INSERT INTO localization_ui VALUES ('C22', 'en', 'We recommend downloading over Wi-Fi.');
INSERT INTO localization_ui VALUES ('C23', 'ja', 'ダウンロードしています…');
INSERT INTO localization_ui VALUES ('C23', 'en', 'Downloading...');
INSERT INTO localization_ui VALUES ('C24', 'ja', 'ファイルを確認しています…');
INSERT INTO localization_ui VALUES ('C24', 'en', 'Checking files...');
INSERT INTO localization_ui VALUES ('C25', 'ja', 'コンテンツを展開しています…');
INSERT INTO localization_ui VALUES ('C25', 'en', 'Unpacking content...');
INSERT INTO localization_ui VALUES ('C26', 'ja', 'お知らせ');
INSERT INTO localization_ui VALUES ('C26', 'en', 'Information');
INSERT INTO localization_ui VALUES ('C27', 'ja', 'OK');
INSERT INTO localization_ui VALUES ('C27', 'en', 'OK');
INSERT INTO localization_ui VALUES ('C28', 'ja', 'ログインできませんでした。（コード1）');
INSERT INTO localization_ui VALUES ('C28', 'en', 'Login failed (code 1).');
INSERT INTO localization_ui VALUES ('C29', 'ja', 'ログインできませんでした。（コード2）');
INSERT INTO localization_ui VALUES ('C29', 'en', 'Login failed (code 2).');
INSERT INTO localization_ui VALUES ('C30', 'ja', '利用期間が切れました。もう一度ログインしてください。（コード4）');
INSERT INTO localization_ui VALUES ('C30', 'en', 'Your session has ended. Please log in again (code 4).');
INSERT INTO localization_ui VALUES ('C31', 'ja', '利用期間が切れました。もう一度ログインしてください。（コード5）');
INSERT INTO localization_ui VALUES ('C31', 'en', 'Your session has ended. Please log in again (code 5).');
INSERT INTO localization_ui VALUES ('C32', 'ja', 'もう一度ログインしてください。（コード6）');
INSERT INTO localization_ui VALUES ('C32', 'en', 'Please log in again (code 6).');
INSERT INTO localization_ui VALUES ('C33', 'ja', 'もう一度ログインしてください。（コード7）');
INSERT INTO localization_ui VALUES ('C33', 'en', 'Please log in again (code 7).');
INSERT INTO localization_ui VALUES ('C34', 'ja', 'サーバーでエラーが発生しました。（XXX）');
INSERT INTO localization_ui VALUES ('C34', 'en', 'A server error occurred (XXX).');
INSERT INTO localization_ui VALUES ('C35', 'ja', 'サーバーの応答を読み取れませんでした。（XXX）');
INSERT INTO localization_ui VALUES ('C35', 'en', 'The server response could not be read (XXX).');
INSERT INTO localization_ui VALUES ('C36', 'ja', '予期しないエラーが発生しました。（XXX）');
INSERT INTO localization_ui VALUES ('C36', 'en', 'An unexpected error occurred (XXX).');
INSERT INTO localization_ui VALUES ('C37', 'ja', 'コンテンツを読み込めませんでした。もう一度お試しください。');
INSERT INTO localization_ui VALUES ('C37', 'en', 'The content could not be loaded. Please try again.');
INSERT INTO localization_ui VALUES ('C38', 'ja', 'しばらくはこのまま使えますが、早めにログインしてください。');
INSERT INTO localization_ui VALUES ('C38', 'en', 'You can go on for now, but please log in soon.');
INSERT INTO localization_ui VALUES ('C39', 'ja', 'コンテンツの更新');
INSERT INTO localization_ui VALUES ('C39', 'en', 'Content update');
INSERT INTO localization_ui VALUES ('C40', 'ja', 'サーバーに接続できませんでした。（XXX）');
INSERT INTO localization_ui VALUES ('C40', 'en', 'Could not connect to the server (XXX).');
INSERT INTO localization_ui VALUES ('C41', 'ja', '学習データをダウンロードしています…');
INSERT INTO localization_ui VALUES ('C41', 'en', 'Downloading your data...');
INSERT INTO localization_ui VALUES ('C42', 'ja', 'このアプリは使えません');
INSERT INTO localization_ui VALUES ('C42', 'en', 'This app cannot be used');
INSERT INTO localization_ui VALUES ('C43', 'ja', 'アプリを確認できませんでした。ストアからもう一度インストールしてください。');
INSERT INTO localization_ui VALUES ('C43', 'en', 'The app could not be verified. Please install it again from the store.');
INSERT INTO localization_ui VALUES ('C44', 'ja', '前回と違うユーザーIDです。ユーザーを変更しますか？');
INSERT INTO localization_ui VALUES ('C44', 'en', 'This is not the last user ID. Change the user?');
INSERT INTO localization_ui VALUES ('C45', 'ja', 'データを初期化しています…');
INSERT INTO localization_ui VALUES ('C45', 'en', 'Resetting data...');
INSERT INTO localization_ui VALUES ('C50', 'ja', 'ログインの失敗が続いたため、しばらくログインできません。');
INSERT INTO localization_ui VALUES ('C50', 'en', 'Too many failed logins. Please wait a while and try again.');
