-- The song catalogue that SplashActivity copies on first run (assets defaultdb/kone_db.db.101..118).
-- Tables as the entities of model.music map them through LiteOrm.
PRAGMA user_version = 2;
CREATE TABLE song (number TEXT PRIMARY KEY, id INTEGER, originalAccompany INTEGER, name TEXT, volume INTEGER,
  language INTEGER, musicClass INTEGER, wordCount INTEGER, singer TEXT, firstName TEXT, hit INTEGER, songClass INTEGER,
  cloud INTEGER);
CREATE TABLE singer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, firstName TEXT, topid INTEGER);
CREATE TABLE song_class (name TEXT PRIMARY KEY, id INTEGER, classId TEXT);
CREATE TABLE singer_class (id INTEGER PRIMARY KEY, name TEXT, sex TEXT, area TEXT);
CREATE TABLE language_class (name TEXT PRIMARY KEY, id INTEGER);

INSERT INTO language_class VALUES ('国语', 1), ('粤语', 2), ('英语', 3), ('日语', 4), ('韩语', 5), ('闽南语', 6);
INSERT INTO song_class VALUES ('流行', 1, '1'), ('怀旧歌曲', 2, '2'), ('视频', 3, '3'), ('影视', 4, '4'),
  ('新歌连唱', 5, '5'), ('一线歌手', 6, '6');
INSERT INTO singer_class VALUES (1, '内地男歌手', '男', '内地'), (2, '内地女歌手', '女', '内地'), (3, '港台男歌手', '男', '港台'),
  (4, '港台女歌手', '女', '港台'), (5, '欧美歌手', '组合', '欧美'), (6, '日韩歌手', '组合', '日韩');
INSERT INTO singer (name, firstName, topid) VALUES ('邓丽君', 'DLJ', 5), ('张学友', 'ZXY', 4), ('王菲', 'WF', 3),
  ('周杰伦', 'ZJL', 2), ('刘德华', 'LDH', 1), ('陈奕迅', 'CYX', 0), ('梁静茹', 'LJR', 0), ('Beyond', 'BEYOND', 0),
  ('凤飞飞', 'FFF', 0), ('Adele', 'ADELE', 0);
INSERT INTO song VALUES
  ('10001', 1, 0, '月亮代表我的心', 8, 1, 2, 7, '邓丽君', 'YLDBWDX', 980, 2, 0),
  ('10002', 2, 0, '甜蜜蜜', 8, 1, 2, 3, '邓丽君', 'TMM', 870, 2, 0),
  ('10003', 3, 1, '小城故事', 8, 1, 2, 4, '邓丽君', 'XCGS', 640, 2, 0),
  ('10004', 4, 0, '吻别', 8, 1, 1, 2, '张学友', 'WB', 910, 1, 0),
  ('10005', 5, 0, '一路上有你', 8, 1, 1, 5, '张学友', 'YLSYN', 520, 1, 0),
  ('10006', 6, 0, '红豆', 8, 1, 1, 2, '王菲', 'HD', 760, 1, 0),
  ('10007', 7, 0, '传奇', 8, 1, 1, 2, '王菲', 'CQ', 690, 1, 0),
  ('10008', 8, 0, '晴天', 8, 1, 1, 2, '周杰伦', 'QT', 950, 6, 0),
  ('10009', 9, 0, '七里香', 8, 1, 1, 3, '周杰伦', 'QLX', 890, 6, 0),
  ('10010', 10, 0, '稻香', 8, 1, 1, 2, '周杰伦', 'DX', 820, 6, 1),
  ('10011', 11, 0, '忘情水', 8, 1, 1, 3, '刘德华', 'WQS', 800, 1, 0),
  ('10012', 12, 0, '冰雨', 8, 1, 1, 2, '刘德华', 'BY', 610, 1, 0),
  ('10013', 13, 0, '十年', 8, 1, 1, 2, '陈奕迅', 'SN', 930, 6, 0),
  ('10014', 14, 0, '富士山下', 8, 2, 1, 4, '陈奕迅', 'FSSX', 700, 6, 0),
  ('10015', 15, 0, '勇气', 8, 1, 1, 2, '梁静茹', 'YQ', 780, 1, 0),
  ('10016', 16, 0, '海阔天空', 8, 2, 2, 4, 'Beyond', 'HKTK', 990, 2, 0),
  ('10017', 17, 0, '光辉岁月', 8, 2, 2, 4, 'Beyond', 'GHSY', 720, 2, 0),
  ('10018', 18, 0, '我是一片云', 8, 1, 2, 5, '凤飞飞', 'WSYPY', 430, 2, 0),
  ('10019', 19, 0, 'Someone Like You', 8, 3, 1, 3, 'Adele', 'SOMEONELIKEYOU', 660, 1, 0),
  ('10020', 20, 0, '明天会更好', 8, 1, 5, 5, '张学友@刘德华', 'MTHGH', 500, 5, 0),
  ('DHD10021', 21, 0, '我的歌声里', 8, 1, 3, 5, '周杰伦/王菲', 'WDGSL', 450, 3, 0),
  ('10022', 22, 0, '上海滩', 8, 2, 4, 3, '刘德华', 'SHT', 580, 4, 0);
